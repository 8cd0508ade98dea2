/*
 * Accepts positions inside the x/z box of the two corners that lie on a stepped slope along z from
 * corner 0: the expected height is corner 0's y plus the z offset times dy/dz, clamped to one
 * block per step and rounded. A position one below also passes, unless the block one up and one
 * step along z (toward corner 0 when dy is positive, away otherwise) is itself accepted.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos
import kotlin.math.abs
import kotlin.math.roundToLong

class SouthWestLadderMode : AbstractPlaceBlockMode() {

    override fun getMode(): EnumMode {
        return EnumMode.SouthNorthLadder
    }

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // 得到點A與點B的y, z座標
        val dy: Int = region[1]!!.y - region[0]!!.y
        val dz: Int = region[1]!!.z - region[0]!!.z
        //SouthNorthLadder
        if (toCheck.z <= region[0]!!.z.coerceAtLeast(region[1]!!.z)) {
            if (toCheck.z >= region[0]!!.z.coerceAtMost(region[1]!!.z)) {
                if (toCheck.x <= region[0]!!.x.coerceAtLeast(region[1]!!.x)) {
                    if (toCheck.x >= region[0]!!.x.coerceAtMost(region[1]!!.x)) {
                        // For corners (0,0,0) and (0,4,2), dy/dz of 2 is clamped to 1, so z 1
                        // expects y 1 and z 2 expects y 2, below the corner's 4; dz of 0 gives a
                        // flat row.
                        val slope = if(dz == 0) 0.0 else (dy.toDouble() / dz.toDouble()).coerceIn(-1.0, 1.0)
                        val subValForY = (toCheck.z - region[0]!!.z) * slope
                        if (abs(subValForY) <= Double.MAX_VALUE) {
                            // roundToLong rounds ties up: with corners (0,0,0) and (0,2,4) the
                            // slope is 0.5 and heights for z 0 to 4 are 0, 1, 1, 2, 2.
                            if (toCheck.y.toLong() == region[0]!!.y + subValForY.roundToLong()) return true
                            // With that slope, (z 1, y 0) passes since (z 0, y 1) is off the
                            // slope, while (z 2, y 0) fails because (z 1, y 1) is on it.
                            if (toCheck.y.toLong() == region[0]!!.y + subValForY.roundToLong() - 1) {
                                return !(if (dy > 0) isInRange(
                                    clientWorld,
                                    region,
                                    if (dz > 0) toCheck.above().north() else toCheck.above().south()
                                ) else isInRange(
                                    clientWorld,
                                    region,
                                    if (dz > 0) toCheck.above().south() else toCheck.above().north()
                                ))
                            }
                        }
                    }
                }
            }
        }
        return false
    }
}
