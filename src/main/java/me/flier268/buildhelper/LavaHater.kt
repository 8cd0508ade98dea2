/*
 * Scans every block within the player's reach for lava and, when the player holds a placeable
 * block item, queues a block placement onto one lava cell through the shared task queue. The
 * regular tick prefers flowing lava right beside or above the player. Otherwise it picks the
 * nearest source whose simulated flow can enter a small zone around the player's body; the
 * simulation is a breadth-first search over downward flow and limited sideways spread. A separate
 * tick clears the nearest reachable source with no flow check. Candidates are ranked by squared
 * distance from the eye to the block center.
 */
package me.flier268.buildhelper

import me.flier268.buildhelper.helper.DistanceHelper
import me.flier268.buildhelper.helper.PlaceHelper

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.tags.BlockTags
import net.minecraft.tags.FluidTags
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.DoorBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape
import java.util.ArrayDeque

object LavaHater {
    /**
     * PlaceBlock is the only variant, so the casts to PlaceBlock after a target is chosen hold for
     * every value resolveCountermeasure can return.
     */
    private sealed interface Countermeasure {
        data class PlaceBlock(val item: BlockItem) : Countermeasure
    }

    /**
     * horizontalSpreadUsed counts sideways steps since the last downward step;
     * getPotentialFlowTargets resets it to 0 whenever lava drops one block.
     */
    private data class FlowSearchNode(val pos: BlockPos, val horizontalSpreadUsed: Int)

    /**
     * With the player's feet at y 64, lava at y 63 is ignored by onTick while lava at y 64 is
     * still considered.
     */
    private fun shouldIgnoreUnderfootLava(pos: BlockPos, playerPos: BlockPos): Boolean =
        pos.y < playerPos.y

    /**
     * Returns true only when a placement task was queued. Imminent flowing lava wins over any
     * qualifying source even when the source is closer, and each category keeps only its single
     * nearest cell by squared eye distance.
     */
    fun onTick(world: ClientLevel, player: LocalPlayer): Boolean {
        val mc = Minecraft.getInstance()
        val handLength = DistanceHelper.getHandLengthBlocks(mc)
        val playerPos = player.blockPosition()
        val playerZone = getPlayerThreatZone(playerPos)
        var nearestSource: Pair<BlockPos, Countermeasure>? = null
        var nearestSourceDistanceSq = Double.MAX_VALUE
        var nearestImminent: Pair<BlockPos, Countermeasure>? = null
        var nearestImminentDistanceSq = Double.MAX_VALUE

        for (x in -handLength..handLength) {
            for (y in -handLength..handLength) {
                for (z in -handLength..handLength) {
                    val pos = BlockPos(playerPos.offset(x, y, z))
                    if (!DistanceHelper.canPlayerInteractBlock(mc, pos)) continue
                    if (shouldIgnoreUnderfootLava(pos, playerPos)) continue

                    val fluidState = world.getFluidState(pos)
                    if (!fluidState.`is`(FluidTags.LAVA)) continue

                    // Lava that no held block can be placed into is dropped before ranking, so an
                    // unplaceable cell never hides a farther placeable one.
                    val countermeasure = resolveCountermeasure(world, player, pos) ?: continue
                    val distanceSq = DistanceHelper.squaredDistanceFromEyeToBlockCenter(mc, pos)

                    if (fluidState.isSource) {
                        // 提前把会流进玩家范围的岩浆源处理掉。
                        if (canSourceReachThreatZone(world, pos, playerPos, playerZone, handLength)) {
                            if (distanceSq < nearestSourceDistanceSq) {
                                nearestSourceDistanceSq = distanceSq
                                nearestSource = pos to countermeasure
                            }
                        }
                    } else {
                        // 流动岩浆只抢救几乎贴脸的威胁，远处岩浆交给流程源处理。
                        if (isImminentFlowingThreat(pos, playerPos) && distanceSq < nearestImminentDistanceSq) {
                            nearestImminentDistanceSq = distanceSq
                            nearestImminent = pos to countermeasure
                        }
                    }
                }
            }
        }

        // Elvis chain: imminent flowing lava first, then a threatening source; with neither,
        // nothing is queued.
        val target = nearestImminent ?: nearestSource ?: return false
        val countermeasure = target.second
        // Smart-casts countermeasure so that item is accessible on the next call.
        countermeasure as Countermeasure.PlaceBlock
        BuildHelperCommon.instance.task.addPlaceBlockTask(
            countermeasure.item,
            target.first,
            null
        )
        return true
    }

    /**
     * “临时清源”模式：不依赖威胁区计算，
     * 只要范围内存在触手可及的岩浆源就优先清理。
     */
    fun onTemporarySourceClearTick(world: ClientLevel, player: LocalPlayer): Boolean {
        // Unlike onTick, sources below the player's feet are candidates here, and flowing lava
        // never is.
        val target = findNearestReachableLavaSource(world, player) ?: return false
        val countermeasure = target.second
        countermeasure as Countermeasure.PlaceBlock
        BuildHelperCommon.instance.task.addPlaceBlockTask(
            countermeasure.item,
            target.first,
            null
        )
        return true
    }

    fun hasReachableLavaSource(world: ClientLevel, player: LocalPlayer): Boolean =
        findNearestReachableLavaSource(world, player) != null

    /**
     * Uses the same cube and reach filter as the lava scans, but ignores held items; every state
     * that is not solid, air and fluids included, adds one.
     */
    fun countReachableNonSolidBlocks(world: ClientLevel, player: LocalPlayer): Int {
        val mc = Minecraft.getInstance()
        val handLength = DistanceHelper.getHandLengthBlocks(mc)
        val playerPos = player.blockPosition()
        var count = 0

        for (x in -handLength..handLength) {
            for (y in -handLength..handLength) {
                for (z in -handLength..handLength) {
                    val pos = BlockPos(playerPos.offset(x, y, z))
                    if (!DistanceHelper.canPlayerInteractBlock(mc, pos)) continue
                    val state = world.getBlockState(pos)
                    if (!state.isSolid) {
                        count++
                    }
                }
            }
        }
        return count
    }

    /**
     * Builds 10 cells around a player whose feet are at (0,64,0): (0,65,0), (0,66,0), the four
     * horizontal neighbours at y 64 and the four at y 65. The feet cell itself is not included.
     */
    private fun getPlayerThreatZone(playerPos: BlockPos): Set<BlockPos> {
        val zone = HashSet<BlockPos>()
        zone.add(playerPos.above(2))
        zone.add(playerPos.above())
        for (direction in Direction.Plane.HORIZONTAL) {
            zone.add(playerPos.relative(direction))
            zone.add(playerPos.above().relative(direction))
        }
        return zone
    }

    /**
     * Matches the threat zone except the cell directly above the feet: for dx 0, dy 1, dz 0 no
     * horizontal direction has a zero step in both x and z, so it returns false.
     */
    private fun isImminentFlowingThreat(pos: BlockPos, playerPos: BlockPos): Boolean {
        val dx = pos.x - playerPos.x
        val dy = pos.y - playerPos.y
        val dz = pos.z - playerPos.z

        if (dx == 0 && dz == 0 && dy == 2) {
            return true
        }
        if (dy !in 0..1) {
            return false
        }
        return Direction.Plane.HORIZONTAL.any { dx == it.stepX && dz == it.stepZ }
    }

    /**
     * Returns true as soon as a dequeued node lies in threatZone, the source itself included.
     * visitedBestSpread keeps the smallest spread seen per cell, and a cell is queued again only
     * when reached with strictly less spread, because such a node can still move further sideways.
     */
    private fun canSourceReachThreatZone(
        world: ClientLevel,
        sourcePos: BlockPos,
        playerPos: BlockPos,
        threatZone: Set<BlockPos>,
        handLength: Int
    ): Boolean {
        val maxHorizontalSpread = getMaxHorizontalLavaSpread(world)
        val queue = ArrayDeque<FlowSearchNode>()
        val visitedBestSpread = HashMap<BlockPos, Int>()
        queue.add(FlowSearchNode(sourcePos, 0))
        visitedBestSpread[sourcePos] = 0

        while (queue.isNotEmpty()) {
            val current = queue.removeFirst()
            if (current.pos in threatZone) {
                return true
            }

            for (next in getPotentialFlowTargets(world, current, maxHorizontalSpread)) {
                // Branches that drop below the player's feet level are pruned, matching the
                // underfoot filter in onTick.
                if (next.pos.y < playerPos.y) continue
                // Bounds the search; with handLength 4, cells more than 6 blocks away by Manhattan
                // distance are not explored.
                if (next.pos.distManhattan(playerPos) > handLength + 2) continue

                val previousBestSpread = visitedBestSpread[next.pos]
                if (previousBestSpread != null && previousBestSpread <= next.horizontalSpreadUsed) {
                    continue
                }
                visitedBestSpread[next.pos] = next.horizontalSpreadUsed
                queue.addLast(next)
            }
        }
        return false
    }

    /**
     * When the cell below accepts lava, that is the only target returned and no sideways targets
     * are produced from this node.
     */
    private fun getPotentialFlowTargets(
        world: ClientLevel,
        current: FlowSearchNode,
        maxHorizontalSpread: Int
    ): List<FlowSearchNode> {
        val below = current.pos.below()
        if (canLavaFlowDownTo(world, current.pos, below)) {
            return listOf(FlowSearchNode(below, 0))
        }
        // With the limit 3, a node that has already spread 3 cells sideways yields nothing, so
        // lava moves at most 3 cells sideways after each drop.
        if (current.horizontalSpreadUsed >= maxHorizontalSpread) {
            return emptyList()
        }

        // Each of the four horizontal neighbours is checked for an open shared face and for
        // whether lava can enter it.
        val result = ArrayList<FlowSearchNode>(4)
        for (direction in Direction.Plane.HORIZONTAL) {
            val nextPos = current.pos.relative(direction)
            if (canLavaFlowSideways(world, current.pos, direction, nextPos)) {
                result.add(FlowSearchNode(nextPos, current.horizontalSpreadUsed + 1))
            }
        }
        return result
    }

    /**
     * Nether lava is allowed 7 sideways steps; every other dimension gets 3.
     */
    private fun getMaxHorizontalLavaSpread(world: ClientLevel): Int =
        if (world.dimension() == Level.NETHER) 7 else 3

    /**
     * The shared face must be open between the two collision shapes before the target's own
     * contents are checked.
     */
    private fun canLavaFlowDownTo(world: ClientLevel, fromPos: BlockPos, targetPos: BlockPos): Boolean {
        val fromState = world.getBlockState(fromPos)
        val toState = world.getBlockState(targetPos)
        if (!receivesFlow(world, fromPos, fromState, Direction.DOWN, targetPos, toState)) return false
        return canLavaEnterBlock(world, targetPos, toState)
    }

    private fun canLavaFlowSideways(
        world: ClientLevel,
        fromPos: BlockPos,
        direction: Direction,
        targetPos: BlockPos
    ): Boolean {
        val fromState = world.getBlockState(fromPos)
        val toState = world.getBlockState(targetPos)
        if (!receivesFlow(world, fromPos, fromState, direction, targetPos, toState)) return false
        return canLavaEnterBlock(world, targetPos, toState)
    }

    /**
     * Existing lava counts as enterable, and any other fluid blocks entry. The listed blocks
     * always refuse lava. Air accepts it, and any remaining block accepts it only when it does not
     * block motion and is not fire.
     */
    private fun canLavaEnterBlock(world: ClientLevel, pos: BlockPos, state: BlockState): Boolean {
        val fluidState = state.fluidState
        if (fluidState.`is`(FluidTags.LAVA)) return true
        if (!fluidState.isEmpty) return false

        if (state.block is DoorBlock || state.`is`(BlockTags.SIGNS) || state.`is`(Blocks.LADDER)
            || state.`is`(Blocks.SUGAR_CANE) || state.`is`(Blocks.BUBBLE_COLUMN)
        ) {
            return false
        }
        if (state.`is`(Blocks.NETHER_PORTAL) || state.`is`(Blocks.END_PORTAL)
            || state.`is`(Blocks.END_GATEWAY) || state.`is`(Blocks.STRUCTURE_VOID)
        ) {
            return false
        }

        if (state.isAir) return true
        return !state.blocksMotion() && !state.`is`(BlockTags.FIRE)
    }

    /**
     * Flow is blocked only when the two collision shapes together cover the face shared in that
     * direction; a full-cube target covers it, while two empty shapes leave it open.
     */
    private fun receivesFlow(
        world: ClientLevel,
        fromPos: BlockPos,
        fromState: BlockState,
        direction: Direction,
        targetPos: BlockPos,
        targetState: BlockState
    ): Boolean {
        val fromShape: VoxelShape = fromState.getCollisionShape(world, fromPos)
        val targetShape: VoxelShape = targetState.getCollisionShape(world, targetPos)
        return !Shapes.mergedFaceOccludes(fromShape, targetShape, direction)
    }

    /**
     * Main hand wins; the offhand item is used only when the main hand holds no BlockItem.
     */
    private fun resolvePlaceableBlockItem(player: LocalPlayer): BlockItem? {
        (player.mainHandItem.item as? BlockItem)?.let { return it }
        return player.offhandItem.item as? BlockItem
    }

    /**
     * Walks the same reach-filtered cube as onTick, keeping only lava sources with a
     * countermeasure and returning the one with the smallest squared eye distance, or null when
     * none exist.
     */
    private fun findNearestReachableLavaSource(
        world: ClientLevel,
        player: LocalPlayer
    ): Pair<BlockPos, Countermeasure>? {
        val mc = Minecraft.getInstance()
        val handLength = DistanceHelper.getHandLengthBlocks(mc)
        val playerPos = player.blockPosition()
        var nearest: Pair<BlockPos, Countermeasure>? = null
        var nearestDistance = Double.MAX_VALUE

        for (x in -handLength..handLength) {
            for (y in -handLength..handLength) {
                for (z in -handLength..handLength) {
                    val pos = BlockPos(playerPos.offset(x, y, z))
                    if (!DistanceHelper.canPlayerInteractBlock(mc, pos)) continue
                    val fluidState = world.getFluidState(pos)
                    if (!fluidState.`is`(FluidTags.LAVA) || !fluidState.isSource) continue

                    val countermeasure = resolveCountermeasure(world, player, pos) ?: continue
                    val distance = DistanceHelper.squaredDistanceFromEyeToBlockCenter(mc, pos)
                    if (distance < nearestDistance) {
                        nearestDistance = distance
                        nearest = pos to countermeasure
                    }
                }
            }
        }

        return nearest
    }

    /**
     * Returns null when neither hand holds a BlockItem or when PlaceHelper rejects the cell for
     * both hands.
     */
    private fun resolveCountermeasure(
        world: ClientLevel,
        player: LocalPlayer,
        pos: BlockPos
    ): Countermeasure? {
        val placeableBlockInHand = resolvePlaceableBlockItem(player)
        if (placeableBlockInHand != null && canPlaceWithCurrentHandBlock(world, player, pos)) {
            return Countermeasure.PlaceBlock(placeableBlockInHand)
        }
        return null
    }

    /**
     * The offhand is checked only when the main-hand check fails.
     */
    private fun canPlaceWithCurrentHandBlock(world: ClientLevel, player: LocalPlayer, pos: BlockPos): Boolean =
        PlaceHelper.canPlaceAtAnywhere(world, pos, player, InteractionHand.MAIN_HAND) ||
            PlaceHelper.canPlaceAtAnywhere(world, pos, player, InteractionHand.OFF_HAND)
}
