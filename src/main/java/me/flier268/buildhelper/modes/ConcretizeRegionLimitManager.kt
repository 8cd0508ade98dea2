/*
 * Builds and resizes a limit box in BuildHelperCommon.posAB that sits in front of or behind the
 * concretize origin. The box is three blocks wide, three tall starting one above the origin, and a
 * signed number of blocks deep along the facing. Positive depth lies ahead and negative depth lies
 * behind, and zero is never produced. The depth is cached, and when the cache is empty but corners
 * exist, it is estimated again from the box.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.utils.Logger
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import kotlin.math.abs

object ConcretizeRegionLimitManager {
    private var signedForwardDepth: Int? = null

    fun clearLimit() {
        val common = BuildHelperCommon.instance
        signedForwardDepth = null
        // The cached depth is dropped even when no box exists, but the log appears only when
        // corners were actually cleared.
        if (common.posAB[0] == null && common.posAB[1] == null) return

        common.posAB[0] = null
        common.posAB[1] = null
        common.updatePosABBlockBox()
        Logger.msg("具現化範圍限制已清空")
    }

    fun resetLimitState() {
        // Only the cache is forgotten; the corners stay, so the next adjustment estimates the
        // depth from them.
        signedForwardDepth = null
    }

    fun initializeOrAdjustForwardDepth(player: LocalPlayer, expand: Boolean): Boolean {
        val common = BuildHelperCommon.instance
        // A missing corner rebuilds the box at the default depth of 3 whatever expand says.
        if (common.posAB[0] == null || common.posAB[1] == null) {
            signedForwardDepth = 3
            applyRegionByDepth(player, 3)
            Logger.msg("具現化範圍限制已啟用（預設 3x3x3）")
            Logger.msg(common.posABString)
            return true
        }

        val currentDepth = signedForwardDepth ?: estimateDepthFromRegion(player) ?: 3
        val nextDepth = adjustDepth(currentDepth, expand)

        signedForwardDepth = nextDepth
        applyRegionByDepth(player, nextDepth)
        val facing = ConcretizePlacementManager.getFacing(player)
        Logger.msg("具現化範圍${if (expand) "向前延伸" else "向後縮短"} 1 格（${facing.name}，深度=$nextDepth）")
        Logger.msg(common.posABString)
        return true
    }

    /**
     * Depth steps by one but skips zero: shrinking 1 gives -1 and expanding -1 gives 1, which
     * flips the box to the other side of the origin.
     */
    private fun adjustDepth(currentDepth: Int, expand: Boolean): Int {
        return if (expand) {
            if (currentDepth == -1) 1 else currentDepth + 1
        } else {
            if (currentDepth == 1) -1 else currentDepth - 1
        }
    }

    /**
     * Projects the box onto the facing axis as forward offsets from the origin and returns the far
     * edge; e.g. facing EAST at origin x=10, a box at x 12..15 gives offsets 2..5 and depth 5,
     * while x 8..13 gives -2..3 and the larger magnitude, 3, wins. A zero edge becomes ±1, and a
     * vertical facing yields null.
     */
    private fun estimateDepthFromRegion(player: LocalPlayer): Int? {
        val region = currentRegion() ?: return null
        val origin = ConcretizePlacementManager.getOrigin(player)
        val facing = ConcretizePlacementManager.getFacing(player)

        val (minForward, maxForward) = when (facing) {
            Direction.EAST -> Pair(region.minX - origin.x, region.maxX - origin.x)
            Direction.WEST -> Pair(origin.x - region.maxX, origin.x - region.minX)
            Direction.SOUTH -> Pair(region.minZ - origin.z, region.maxZ - origin.z)
            Direction.NORTH -> Pair(origin.z - region.maxZ, origin.z - region.minZ)
            else -> return null
        }

        return when {
            minForward >= 1 -> maxForward
            maxForward <= -1 -> minForward
            abs(maxForward) >= abs(minForward) -> if (maxForward == 0) 1 else maxForward
            else -> if (minForward == 0) -1 else minForward
        }
    }

    private fun applyRegionByDepth(player: LocalPlayer, depth: Int) {
        val origin = ConcretizePlacementManager.getOrigin(player)
        val facing = ConcretizePlacementManager.getFacing(player)
        // The right-hand vector is the facing turned a quarter clockwise; for NORTH (stepZ -1) it
        // is +X.
        val rightX = -facing.stepZ
        val rightZ = facing.stepX

        var minX = Int.MAX_VALUE
        var minY = Int.MAX_VALUE
        var minZ = Int.MAX_VALUE
        var maxX = Int.MIN_VALUE
        var maxY = Int.MIN_VALUE
        var maxZ = Int.MIN_VALUE

        // The origin's own row is excluded; e.g. origin (0,64,0) facing EAST at depth 3 spans x
        // 1..3, y 65..67 and z -1..1.
        val forwardStart = if (depth > 0) 1 else depth
        val forwardEnd = if (depth > 0) depth else -1

        for (forward in forwardStart..forwardEnd) {
            for (side in -1..1) {
                for (up in 1..3) {
                    val x = origin.x + facing.stepX * forward + rightX * side
                    val y = origin.y + up
                    val z = origin.z + facing.stepZ * forward + rightZ * side

                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                    if (z < minZ) minZ = z
                    if (z > maxZ) maxZ = z
                }
            }
        }

        applyRegion(minX, maxX, minY, maxY, minZ, maxZ)
    }

    private fun currentRegion(): Region? {
        val common = BuildHelperCommon.instance
        val a = common.posAB[0] ?: return null
        val b = common.posAB[1] ?: return null
        return Region(
            minOf(a.x, b.x), maxOf(a.x, b.x),
            minOf(a.y, b.y), maxOf(a.y, b.y),
            minOf(a.z, b.z), maxOf(a.z, b.z)
        )
    }

    private fun applyRegion(minX: Int, maxX: Int, minY: Int, maxY: Int, minZ: Int, maxZ: Int) {
        val common = BuildHelperCommon.instance
        // Corner 0 is always the minimum and corner 1 the maximum.
        common.posAB[0] = BlockPos(minX, minY, minZ)
        common.posAB[1] = BlockPos(maxX, maxY, maxZ)
        common.updatePosABBlockBox()
    }

    private data class Region(
        val minX: Int,
        val maxX: Int,
        val minY: Int,
        val maxY: Int,
        val minZ: Int,
        val maxZ: Int
    )
}
