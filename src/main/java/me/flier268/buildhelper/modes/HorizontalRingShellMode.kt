package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

/**
 * The ring of SphericalShellMode in A's horizontal plane: the disc less its inner disc of radius
 * minus shellThickness.
 */
class HorizontalRingShellMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.HorizontalRingShell
    override fun isCycleMode(): Boolean = true

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // Example: radius 7 and shellThickness 2 keep the cells whose distance from A is at least
        // 5 and under 7.
        val radius = region[0]!!.distManhattan(region[1]!!)
        return toCheck.y == region[0]!!.y &&
            toCheck.closerThan(region[0]!!, radius.toDouble()) &&
            !toCheck.closerThan(region[0]!!, (radius - getConfig().shellThickness).coerceAtLeast(0).toDouble())
    }
}
