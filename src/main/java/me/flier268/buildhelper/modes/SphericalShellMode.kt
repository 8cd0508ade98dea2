/*
 * Like the solid spherical check, but keeps only a hollow shell. A block counts when it is
 * strictly closer to the first corner than the cached Manhattan radius. It must also not be closer
 * than that radius minus config.shellThickness.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

class SphericalShellMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.SphericalShell
    override fun isCycleMode(): Boolean = true

    private val cache = Cache()

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        if (cache.region == null || cache.region!![0] != region[0] || cache.region!![1] != region[1]) {
            cache.manhattanDistance = region[0]!!.distManhattan(region[1])
            cache.region = region.clone()
        }

        // Example: radius 7 and thickness 2 accept distances from 5 up to, but not including, 7.
        // If thickness reaches the radius, the inner bound clamps to 0, nothing is closer than 0,
        // and the whole ball is kept.
        return toCheck.closerThan(region[0], cache.manhattanDistance.toDouble()) &&
            !toCheck.closerThan(region[0], (cache.manhattanDistance - config.shellThickness).coerceAtLeast(0).toDouble())
    }

    private class Cache {
        var region: Array<BlockPos?>? = null
        var manhattanDistance = 0
    }
}
