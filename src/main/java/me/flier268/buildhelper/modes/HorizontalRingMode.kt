package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

/**
 * The disc of SphericalMode in A's horizontal plane: radius is the Manhattan distance from A to B.
 */
class HorizontalRingMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.HorizontalRing
    override fun isCycleMode(): Boolean = true

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // closerThan is strict and Euclidean, so a cell exactly at the Manhattan radius is left
        // out. A=(0,64,0), B=(3,64,4) gives radius 7.
        return toCheck.y == region[0]!!.y &&
            toCheck.closerThan(region[0]!!, region[0]!!.distManhattan(region[1]!!).toDouble())
    }
}
