/*
 * Converts between player rotation angles and block directions, and rotates the client player.
 * getDirection and getNearestYawPitch share one pitch threshold, 45·sin(max(a, 90−a)), where a is
 * the yaw's offset inside its 90° quadrant. The threshold is 45° at a quadrant centre and about
 * 31.8° at a diagonal, and a pitch beyond it reads as DOWN or UP. enforceFacing and lookAt write
 * their result straight into yRot and xRot, and isLookingAt compares the current rotation with the
 * aim at a point.
 */
package me.flier268.buildhelper.helper

import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.Direction
import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

object DirectionHelper {
    /**
     * Example: yaw −30 normalizes to 330, which is SOUTH; a = 60 gives a threshold of 45·sin 60° ≈
     * 39, so pitch 40 gives DOWN and pitch 30 stays SOUTH.
     */
    @JvmStatic
    fun getDirection(yaw: Double, pitch: Double): Direction {
        val normalizedYaw = (yaw % 360 + 360) % 360
        var direction = getHorizontalDirection(normalizedYaw)

        var horizontalAngle = normalizedYaw % 90
        horizontalAngle = 45 * sin(kotlin.math.max(horizontalAngle, 90 - horizontalAngle) * Math.PI / 180)

        if (pitch > horizontalAngle) direction = Direction.DOWN
        else if (pitch < -horizontalAngle) direction = Direction.UP

        return direction
    }

    @JvmStatic
    fun enforceFacing(player: LocalPlayer, direction: Direction) {
        val yawPitch = getNearestYawPitch(player.yRot, player.xRot, direction)
        player.yRot = yawPitch[0].toFloat()
        player.xRot = yawPitch[1].toFloat()
    }

    @JvmStatic
    fun lookAt(player: LocalPlayer, target: Vec3) {
        val yawPitch = getLookYawPitch(player.eyePosition, target)
        player.yRot = yawPitch[0].toFloat()
        player.xRot = yawPitch[1].toFloat()
    }

    /**
     * The tolerance applies to each axis separately, not to a combined angle.
     */
    @JvmStatic
    fun isLookingAt(player: LocalPlayer, target: Vec3, toleranceDegrees: Double = 6.0): Boolean {
        val targetRotation = getLookYawPitch(player.eyePosition, target)
        // Wrapping keeps the yaw gap in [−180, 180), so an unbounded yRot of 719 against 1 gives
        // −2, not 718.
        val dYaw = abs(wrapDegrees((player.yRot - targetRotation[0]).toDouble()))
        val dPitch = abs((player.xRot - targetRotation[1]).toDouble())
        return dYaw <= toleranceDegrees && dPitch <= toleranceDegrees
    }

    /**
     * Follows the convention that yaw 0 faces +Z and yaw 90 faces −X, and that negative pitch
     * looks up: a target straight above gives pitch −90.
     */
    private fun getLookYawPitch(from: Vec3, target: Vec3): DoubleArray {
        val delta = target.subtract(from)
        val horizontal = sqrt(delta.x * delta.x + delta.z * delta.z)
        val yaw = Math.toDegrees(atan2(-delta.x, delta.z))
        val pitch = Math.toDegrees(-atan2(delta.y, horizontal))
        return doubleArrayOf(yaw, pitch)
    }

    /**
     * Kotlin % keeps the sign of the dividend, so the remainder lies in (−360, 360) before
     * shifting; for example 200 becomes −160 and −190 becomes 170.
     */
    private fun wrapDegrees(value: Double): Double {
        var wrapped = value % 360.0
        if (wrapped >= 180.0) wrapped -= 360.0
        if (wrapped < -180.0) wrapped += 360.0
        return wrapped
    }

    /**
     * Rounds the yaw to the nearest multiple of 90 and masks the result to 0–3, so a yaw from 315
     * up to 360 maps to 4 and wraps to SOUTH.
     */
    private fun getHorizontalDirection(yaw: Double): Direction {
        return when (abs(Mth.floor(yaw / 90.0 + 0.5) and 3) % 4) {
            0 -> Direction.SOUTH
            1 -> Direction.WEST
            2 -> Direction.NORTH
            3 -> Direction.EAST
            else -> Direction.NORTH
        }
    }

    /**
     * For a horizontal facing that differs from the current one, yaw snaps 10° inside the target
     * quadrant. Pitch is only pulled back toward level, never pushed toward UP or DOWN.
     */
    private fun getNearestYawPitch(currentYaw: Float, currentPitch: Float, facing: Direction): DoubleArray {
        var yaw = ((currentYaw % 360).toDouble() + 360) % 360
        var pitch = currentPitch.toDouble()
        val yawPitch = doubleArrayOf((yaw % 360), (pitch)) // yaw, pitch
        val offset = 10.0 // Flip-flop prevent
        // Quadrant edges moved 10° inward: 325/35 for SOUTH, 55/125 for WEST, 145/215 for NORTH
        // and 235/305 for EAST.
        val checkpoint = doubleArrayOf(
            315 + offset, 45 - offset,
            45 + offset, 135 - offset,
            135 + offset, 225 - offset,
            225 + offset, 315 - offset
        )

        val currentDir = getHorizontalDirection((yaw))

        if (!(facing == Direction.DOWN || facing == Direction.UP || currentDir == facing)) {
            when (facing) {
                Direction.SOUTH -> {
                    // Example: yaw 90 goes to 35 and yaw 200 goes to 325.
                    if (yaw < 180f) {
                        yawPitch[0] = (checkpoint[1])
                    } else {
                        yawPitch[0] = (checkpoint[0])
                    }
                }

                Direction.WEST -> {
                    // Yaw in [125, 270) goes to 125; any other yaw goes to 55.
                    if ((yaw < 270f) && (yaw >= checkpoint[3])) {
                        yawPitch[0] = (checkpoint[3])
                    } else {
                        yawPitch[0] = (checkpoint[2])
                    }
                }

                Direction.NORTH -> {
                    if ((yaw > 0f) && (yaw <= checkpoint[4])) {
                        yawPitch[0] = (checkpoint[4])
                    } else {
                        yawPitch[0] = (checkpoint[5])
                    }
                }

                Direction.EAST -> {
                    if ((yaw > 90f) && (yaw <= checkpoint[6])) {
                        yawPitch[0] = (checkpoint[6])
                    } else {
                        yawPitch[0] = (checkpoint[7])
                    }
                }

                Direction.DOWN, Direction.UP -> {
                }
            }
        }

        // The threshold uses the snapped yaw: a snap to 35 gives 45·sin 55° ≈ 36.9, so pitch 50
        // becomes 26.9.
        var horizontalAngle = yawPitch[0] % 90
        horizontalAngle = 45 * sin(kotlin.math.max(horizontalAngle, 90 - horizontalAngle) * Math.PI / 180)


        // The test uses the original pitch, and the result lands 10° short of the threshold.
        if (!(facing == Direction.DOWN) && pitch >= horizontalAngle) {
            yawPitch[1] = min(horizontalAngle - offset, yawPitch[1])
        } else if (!(facing == Direction.UP) && pitch <= -horizontalAngle) {
            yawPitch[1] = max(-horizontalAngle + offset, yawPitch[1])
        }

        return yawPitch
    }
}
