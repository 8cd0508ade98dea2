/*
 * Accepts a block if it lies inside the X/Z footprint of the two corners and on a staircase line
 * rising along X between them. A block one below the line is also accepted in some cases.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos
import kotlin.math.roundToLong

class EastWestLadderMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.EastWestLadder

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // Both corners must be set, or the non-null assertions throw.
        val startPos = region[0]!!
        val endPos = region[1]!!
        val offsetX = endPos.x - startPos.x
        val offsetY = endPos.y - startPos.y

        // not in the range of square
        if (!(toCheck.z <= maxOf(startPos.z, endPos.z) && toCheck.z >= minOf(startPos.z, endPos.z) && toCheck.x <= maxOf(
                startPos.x, endPos.x
            ) && toCheck.x >= minOf(startPos.x, endPos.x))
        ) return false

        // Height per X step is clamped to one block per block, and equal X gives a flat line.
        val slope = if (offsetX == 0) {
            0.0
        } else {
            (offsetY.toDouble() / offsetX.toDouble()).coerceIn(-1.0, 1.0)
        }
        val rawOffset = (toCheck.x - startPos.x) * slope

        if (!rawOffset.isFinite()) return false
        // E.g. from (0,64,0) to (4,66,0) the slope is 0.5, so x=1 rounds 0.5 up to height 65 and
        // x=3 rounds 1.5 to height 66.
        val offSet = rawOffset.roundToLong()

        if (toCheck.y.toLong() == startPos.y + offSet) return true
        // one block below the line counts only where the next diagonal step above is out of range
        if (toCheck.y.toLong() == startPos.y + offSet - 1) {
            // The probe goes one up and one step along X, toward the start when the line rises and
            // toward the end otherwise.
            return if (offsetY > 0) {
                val next = if (offsetX > 0) {
                    toCheck.above().west()
                } else {
                    toCheck.above().east()
                }
                !this.isInRange(clientWorld, region, next)
            } else {
                val next = if (offsetX > 0) {
                    toCheck.above().east()
                } else {
                    toCheck.above().west()
                }
                return !this.isInRange(clientWorld, region, next)
            }
        }
        return false
    }
}
