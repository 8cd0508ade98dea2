/*
 * Keeps one shared origin block and horizontal facing for the concretize modes. Both are set
 * lazily from the player the first time any getter or mover runs. Every mover calls
 * ensureInitialized before dereferencing origin, then logs the change and asks BuildHelperCommon
 * to persist runtime state. snapshot and restore save and reload the pair, and restore does not
 * persist. reset clears origin, so the next access seeds it again from the player.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.utils.Logger
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.util.Mth
import kotlin.math.abs

object ConcretizePlacementManager {
    data class PlacementState(val origin: BlockPos?, val facing: Direction)

    private var origin: BlockPos? = null
    private var facing: Direction = Direction.NORTH

    fun reset() {
        origin = null
        facing = Direction.NORTH
    }

    fun snapshot(): PlacementState = PlacementState(origin, facing)

    fun restore(state: PlacementState?) {
        origin = state?.origin?.immutable()
        facing = normalizeFacing(state?.facing ?: Direction.NORTH)
    }

    fun ensureInitialized(player: LocalPlayer) {
        if (origin != null) return

        // The origin is the block directly under the player's feet.
        origin = player.blockPosition().below().immutable()
        facing = normalizeFacing(player.direction)
        Logger.msg("具現化系模式原點已設置: $origin，方向: ${facing.name}")
        persistRuntimeState()
    }

    fun getOrigin(player: LocalPlayer): BlockPos {
        ensureInitialized(player)
        return origin!!
    }

    fun getFacing(player: LocalPlayer): Direction {
        ensureInitialized(player)
        return facing
    }

    fun moveByPlayerView(player: LocalPlayer, forward: Boolean, yaw: Float, distance: Int) {
        ensureInitialized(player)
        val horizontal = horizontalDirectionFromYaw(yaw)
        val targetDirection = if (forward) horizontal else horizontal.opposite
        translate(targetDirection, distance)
    }

    fun moveVertical(player: LocalPlayer, distance: Int) {
        ensureInitialized(player)
        origin = origin!!.above(distance).immutable()
        Logger.msg("具現化系模式原點已垂直平移 $distance 格: $origin")
        persistRuntimeState()
    }

    fun rotateByQuarter(player: LocalPlayer, clockwise: Boolean) {
        ensureInitialized(player)
        facing = if (clockwise) facing.clockWise else facing.counterClockWise
        Logger.msg("具現化系模式方向已旋轉為: ${facing.name}")
        persistRuntimeState()
    }

    private fun translate(direction: Direction, distance: Int) {
        origin = origin!!.relative(direction, distance).immutable()
        Logger.msg("具現化系模式原點已平移: ${direction.name} $distance 格 ($origin)")
        persistRuntimeState()
    }

    private fun horizontalDirectionFromYaw(yaw: Float): Direction {
        // Bitwise and with 3 folds any yaw, including negative ones, into 0..3; e.g. yaw -90 gives
        // floor(-0.5) = -1, and -1 and 3 = 3, so EAST, while yaw 135 gives floor(2.0) = 2, so
        // NORTH.
        val index = abs(Mth.floor((yaw / 90.0f) + 0.5f) and 3) % 4
        return when (index) {
            0 -> Direction.SOUTH
            1 -> Direction.WEST
            2 -> Direction.NORTH
            3 -> Direction.EAST
            else -> Direction.NORTH
        }
    }

    /**
     * Vertical directions collapse to NORTH, so the stored facing is always horizontal and quarter
     * turns stay among the four compass directions.
     */
    private fun normalizeFacing(direction: Direction): Direction {
        return when (direction) {
            Direction.UP, Direction.DOWN -> Direction.NORTH
            else -> direction
        }
    }

    private fun persistRuntimeState() {
        BuildHelperCommon.instance.persistRuntimeState()
    }
}
