/*
 * Edits the two corners held in BuildHelperCommon.instance.posAB by shifting them, turning them a
 * quarter around their horizontal center, or moving one face of the box by a block. Each edit
 * reads both corners through currentSelection, returning false if either is unset, and writes the
 * result through applySelection. Face moves keep a session for one axis and face: once shrinking
 * reaches one block thick, later steps work on the opposite face until expanding brings it back,
 * and clearBoundaryAdjustmentSession drops that session.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.utils.Logger
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.util.Mth
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

object RegionSelectionManager {
    private var boundarySession: BoundarySession? = null

    /**
     * Only the yaw picks the direction, so the shift stays horizontal; backward takes the opposite
     * of the faced direction, and the message is logged only when translate succeeds.
     */
    fun moveByPlayerView(player: LocalPlayer, forward: Boolean, yaw: Float, distance: Int): Boolean {
        val direction = if (forward) horizontalDirectionFromYaw(yaw) else horizontalDirectionFromYaw(yaw).opposite
        return translate(direction, distance).also {
            if (it) Logger.msg("選區已平移: ${direction.name} ${distance} 格")
        }
    }

    fun moveVertical(distance: Int): Boolean {
        // The sign picks UP or DOWN and the magnitude becomes the distance, so -3 moves the box
        // three blocks down.
        return translate(if (distance >= 0) Direction.UP else Direction.DOWN, kotlin.math.abs(distance)).also {
            if (it) Logger.msg("選區已垂直平移 ${distance} 格")
        }
    }

    fun rotateByQuarter(clockwise: Boolean): Boolean {
        val selection = currentSelection() ?: return false
        // Centers are midpoints of the extents: corners at x 0 and 3, z 0 and 1 give center (1.5,
        // 0.5), and clockwise (0,0) goes to (1,2) and (3,1) to (2,-1), so a 4 by 2 footprint
        // becomes 2 by 4; y is untouched.
        val centerX = (minOf(selection.a.x, selection.b.x) + maxOf(selection.a.x, selection.b.x)) / 2.0
        val centerZ = (minOf(selection.a.z, selection.b.z) + maxOf(selection.a.z, selection.b.z)) / 2.0

        fun rotate(pos: BlockPos): BlockPos {
            val relX = pos.x - centerX
            val relZ = pos.z - centerZ
            val rotatedX = if (clockwise) centerX + relZ else centerX - relZ
            val rotatedZ = if (clockwise) centerZ - relX else centerZ + relX
            // When width and depth differ in parity the rotated values land on .5, and roundToInt
            // rounds those ties up, so the box can shift by one block.
            return BlockPos(rotatedX.roundToInt(), pos.y, rotatedZ.roundToInt())
        }

        applySelection(rotate(selection.a), rotate(selection.b))
        Logger.msg("選區已旋轉 ${if (clockwise) "90" else "-90"} 度")
        return true
    }

    fun adjustBoundaryByView(player: LocalPlayer, expand: Boolean): Boolean {
        val selection = currentSelection() ?: return false
        var a = selection.a
        var b = selection.b
        val direction = directionFromView(player)
        val baseFaceIsMax = when (direction) {
            Direction.EAST, Direction.SOUTH, Direction.UP -> true
            Direction.WEST, Direction.NORTH, Direction.DOWN -> false
        }
        // The view direction only selects the axis and face; adjustAxis returns the new corner
        // pair, which replaces a and b.
        val changed = when (direction) {
            Direction.EAST -> adjustAxis(selection, Axis.X, baseFaceIsMax, expand)?.also { a = it.first; b = it.second } != null
            Direction.WEST -> adjustAxis(selection, Axis.X, baseFaceIsMax, expand)?.also { a = it.first; b = it.second } != null
            Direction.SOUTH -> adjustAxis(selection, Axis.Z, baseFaceIsMax, expand)?.also { a = it.first; b = it.second } != null
            Direction.NORTH -> adjustAxis(selection, Axis.Z, baseFaceIsMax, expand)?.also { a = it.first; b = it.second } != null
            Direction.UP -> adjustAxis(selection, Axis.Y, baseFaceIsMax, expand)?.also { a = it.first; b = it.second } != null
            Direction.DOWN -> adjustAxis(selection, Axis.Y, baseFaceIsMax, expand)?.also { a = it.first; b = it.second } != null
        }

        if (!changed) return false
        applySelection(a, b)
        Logger.msg("選區邊界已${if (expand) "向外" else "向內"}調整 1 格 (${direction.name})")
        return true
    }

    private fun translate(direction: Direction, distance: Int): Boolean {
        // A zero distance reports success without checking for a selection.
        if (distance == 0) return true
        val selection = currentSelection() ?: return false
        // Each delta is the direction's unit step times the distance, e.g. WEST with 3 gives (-3,
        // 0, 0).
        val deltaX = direction.stepX * distance
        val deltaY = direction.stepY * distance
        val deltaZ = direction.stepZ * distance
        applySelection(
            selection.a.offset(deltaX, deltaY, deltaZ),
            selection.b.offset(deltaX, deltaY, deltaZ),
        )
        return true
    }

    private fun directionFromView(player: LocalPlayer): Direction {
        // Pitch beyond 45 degrees either way picks DOWN (positive pitch) or UP; otherwise the yaw
        // decides.
        return if (abs(player.xRot) > 45f) {
            if (player.xRot > 0f) Direction.DOWN else Direction.UP
        } else {
            horizontalDirectionFromYaw(player.yRot)
        }
    }

    private fun horizontalDirectionFromYaw(yaw: Float): Direction {
        // Adding 0.5 before flooring rounds the yaw to the nearest quarter turn, and masking with
        // 3 folds negative turns into 0..3: yaw 0 gives SOUTH, 90 WEST, 180 NORTH, and -90 floors
        // to -1, masked to 3, EAST.
        val index = (Mth.floor(yaw / 90f + 0.5f) and 3).absoluteValue
        return when (index % 4) {
            0 -> Direction.SOUTH
            1 -> Direction.WEST
            2 -> Direction.NORTH
            3 -> Direction.EAST
            else -> Direction.NORTH
        }
    }

    private fun currentSelection(): Selection? {
        val common = BuildHelperCommon.instance
        val a = common.posAB[0] ?: return null
        val b = common.posAB[1] ?: return null
        return Selection(a, b)
    }

    private fun applySelection(a: BlockPos, b: BlockPos) {
        val common = BuildHelperCommon.instance
        // Immutable copies are stored, and the block box is refreshed only after both corners are
        // written.
        common.posAB[0] = a.immutable()
        common.posAB[1] = b.immutable()
        common.updatePosABBlockBox()
    }

    fun clearBoundaryAdjustmentSession() {
        boundarySession = null
    }

    private fun adjustAxis(selection: Selection, axis: Axis, targetMax: Boolean, expand: Boolean): Pair<BlockPos, BlockPos> {
        // A session carries over only while the same axis and face are targeted; looking another
        // way starts a new, unflipped one.
        val session = boundarySession?.takeIf { it.axis == axis && it.baseFaceIsMax == targetMax }
            ?: BoundarySession(axis, targetMax).also { boundarySession = it }

        val a = axis.get(selection.a)
        val b = axis.get(selection.b)
        val currentSize = abs(a - b)

        // Looking east at x 0..2: shrinking gives 0..1, then 0..0 and flips; further shrinks push
        // the west face out to -1..0, -2..0; expanding pulls it back to -1..0, then 0..0, clearing
        // the flip; the next expand gives 0..1.
        if (session.flippedAtSingleWidth) {
            if (expand) {
                if (currentSize == 0) {
                    session.flippedAtSingleWidth = false
                    return moveFace(selection, axis, targetMax, true)
                }

                val result = moveFace(selection, axis, !targetMax, false)
                if (resultWidth(axis, result) == 0) {
                    session.flippedAtSingleWidth = false
                }
                return result
            }

            return moveFace(selection, axis, !targetMax, true)
        }

        val result = moveFace(selection, axis, targetMax, expand)
        // Width zero means both corners share this coordinate, one block thick; only then does
        // shrinking flip to the opposite face.
        if (!expand && resultWidth(axis, result) == 0) {
            session.flippedAtSingleWidth = true
        }
        return result
    }

    private fun moveFace(selection: Selection, axis: Axis, targetMax: Boolean, outward: Boolean): Pair<BlockPos, BlockPos> {
        val aVal = axis.get(selection.a)
        val bVal = axis.get(selection.b)
        // The corner holding the face is the one with the larger value for the max face and the
        // smaller for the min face; on a tie corner a moves.
        val moveA = if (targetMax) aVal >= bVal else aVal <= bVal
        // Outward on the max face or inward on the min face raises the coordinate; the other two
        // cases lower it.
        val delta = when {
            targetMax && outward -> 1
            targetMax && !outward -> -1
            !targetMax && outward -> -1
            else -> 1
        }
        val moved = if (moveA) axis.offset(selection.a, delta) else axis.offset(selection.b, delta)
        return if (moveA) moved to selection.b else selection.a to moved
    }

    private fun resultWidth(axis: Axis, result: Pair<BlockPos, BlockPos>): Int {
        val a = axis.get(result.first)
        val b = axis.get(result.second)
        return abs(a - b)
    }

    private data class Selection(val a: BlockPos, val b: BlockPos)

    private data class BoundarySession(
        val axis: Axis,
        val baseFaceIsMax: Boolean,
        var flippedAtSingleWidth: Boolean = false,
    )

    private enum class Axis {
        X, Y, Z;

        fun get(pos: BlockPos): Int = when (this) {
            X -> pos.x
            Y -> pos.y
            Z -> pos.z
        }

        fun offset(pos: BlockPos, delta: Int): BlockPos = when (this) {
            X -> pos.offset(delta, 0, 0)
            Y -> pos.offset(0, delta, 0)
            Z -> pos.offset(0, 0, delta)
        }
    }
}
