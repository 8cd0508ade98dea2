/*
 * Converts between player facing, block facing, Rotation values and degrees for blueprint
 * placement. Horizontal directions are indexed from SOUTH in clockwise steps: SOUTH 0, WEST 1,
 * NORTH 2, EAST 3. The same order sets the player-facing-to-rotation table, so a step count from
 * getRotationSteps lines up with applyRotations. Vertical directions contribute no rotation
 * anywhere.
 */
package me.flier268.buildhelper.blueprint

import net.minecraft.core.Direction
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * 方块朝向与旋转的工具。
 *
 * 用于玩家-方块朝向差计算、旋转与角度换算以及方向查询。
 */
object BlockRotationHelper {

    /**
     * 根据玩家朝向计算蓝图应应用的旋转。
     */
    fun getRotationFromPlayerFacing(playerFacing: Direction): Rotation {
        // The player's facing maps to its number of clockwise steps from SOUTH; for example, NORTH
        // is two steps, giving CLOCKWISE_180. UP and DOWN give NONE.
        return when (playerFacing) {
            Direction.SOUTH -> Rotation.NONE
            Direction.WEST -> Rotation.CLOCKWISE_90
            Direction.NORTH -> Rotation.CLOCKWISE_180
            Direction.EAST -> Rotation.COUNTERCLOCKWISE_90
            else -> Rotation.NONE
        }
    }

    /**
     * 获取方块的"朝向"方向（用于朝向差计算）。
     * 优先级：FACING → HORIZONTAL_FACING → FACING_HOPPER → SOUTH 默认。
     */
    fun getBlockFacing(state: BlockState): Direction? {
        // FACING is checked before the horizontal variants. A block with none of these properties
        // reports SOUTH, the zero-rotation reference.
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.getValue(BlockStateProperties.FACING)
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING)
        } else if (state.hasProperty(BlockStateProperties.FACING_HOPPER)) {
            return state.getValue(BlockStateProperties.FACING_HOPPER)
        }

        return Direction.SOUTH
    }

    /**
     * 检查方块是否拥有朝向或轴类属性。
     */
    fun hasDirectionalProperties(state: BlockState): Boolean {
        // AXIS is included here but not read by getBlockFacing, so an axis-only block returns true
        // here while getBlockFacing gives SOUTH.
        return state.hasProperty(BlockStateProperties.FACING) ||
                state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ||
                state.hasProperty(BlockStateProperties.FACING_HOPPER) ||
                state.hasProperty(BlockStateProperties.AXIS)
    }

    /**
     * 应用多次 90° 顺时针旋转。
     */
    fun applyRotations(base: Rotation, times: Int): Rotation {
        var result = base
        // Counts of four or more wrap around; for example, 5 applies a single clockwise step.
        val n = times % 4
        for (i in 0 until n) {
            result = result.getRotated(Rotation.CLOCKWISE_90)
        }
        return result
    }

    /**
     * 获取从方向1到方向2需要的 90° 顺时针旋转次数（仅水平方向）。
     */
    fun getRotationSteps(from: Direction, to: Direction): Int {
        if (from == to) return 0
        // Turning to or from UP or DOWN has no horizontal meaning, so it counts as zero steps.
        if (from.axis == Direction.Axis.Y || to.axis == Direction.Axis.Y) return 0

        val fromIndex = getHorizontalIndex(from)
        val toIndex = getHorizontalIndex(to)

        // Adding 4 keeps the difference non-negative. From EAST (3) to SOUTH (0): (0 - 3 + 4) % 4
        // = 1 step.
        return (toIndex - fromIndex + 4) % 4
    }

    private fun getHorizontalIndex(dir: Direction): Int {
        // Each index equals that direction's clockwise steps from SOUTH, matching
        // getRotationFromPlayerFacing. Non-horizontal input falls back to 0.
        return when (dir) {
            Direction.SOUTH -> 0
            Direction.WEST -> 1
            Direction.NORTH -> 2
            Direction.EAST -> 3
            else -> 0
        }
    }

    /**
     * 旋转 → 角度。
     */
    fun rotationToDegrees(rotation: Rotation): Int {
        return when (rotation) {
            Rotation.NONE -> 0
            Rotation.CLOCKWISE_90 -> 90
            Rotation.CLOCKWISE_180 -> 180
            Rotation.COUNTERCLOCKWISE_90 -> 270
        }
    }

    /**
     * 角度 → 旋转。
     */
    fun degreesToRotation(degrees: Int): Rotation {
        // The double modulo maps negatives into 0 to 359. For example, -90 becomes 270, which
        // gives COUNTERCLOCKWISE_90. Values that are not multiples of 90, such as 45, give NONE.
        return when ((degrees % 360 + 360) % 360) {
            0 -> Rotation.NONE
            90 -> Rotation.CLOCKWISE_90
            180 -> Rotation.CLOCKWISE_180
            270 -> Rotation.COUNTERCLOCKWISE_90
            else -> Rotation.NONE
        }
    }

    fun rotateDirection(direction: Direction, rotation: Rotation): Direction? {
        return rotation.rotate(direction)
    }

    fun getOpposite(direction: Direction): Direction? {
        return direction.opposite
    }

    fun getNextRotation(current: Rotation): Rotation {
        return current.getRotated(Rotation.CLOCKWISE_90)
    }

    /**
     * Undoes one getNextRotation step; for example, NONE goes back to COUNTERCLOCKWISE_90.
     */
    fun getPreviousRotation(current: Rotation): Rotation {
        return when (current) {
            Rotation.NONE -> Rotation.COUNTERCLOCKWISE_90
            Rotation.CLOCKWISE_90 -> Rotation.NONE
            Rotation.CLOCKWISE_180 -> Rotation.CLOCKWISE_90
            Rotation.COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_180
        }
    }
}
