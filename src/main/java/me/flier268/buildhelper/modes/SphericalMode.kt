/*
 * Tests whether a block lies inside a ball centred on the first region corner. The ball's radius
 * is the Manhattan distance between the two corners. That radius is cached and only recomputed
 * when either corner differs from the cached pair.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

class SphericalMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.Spherical
    override fun isCycleMode(): Boolean = true

    private val cache = Cache()

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // Corners are compared by value, so a new array holding the same two positions reuses the
        // cached radius.
        if (cache.region == null || cache.region!![0] != region[0] || cache.region!![1] != region[1]) {
            cache.manhattanDistance = region[0]!!.distManhattan(region[1])
            cache.region = region.clone()
        }
        // Example: corners (0,0,0) and (3,4,0) give radius 7, so only blocks strictly closer than
        // 7 in straight-line distance to the first corner count.
        return toCheck.closerThan(region[0], cache.manhattanDistance.toDouble())
    }

    private class Cache {
        var region: Array<BlockPos?>? = null
        var manhattanDistance: Int = 0
    }
}
