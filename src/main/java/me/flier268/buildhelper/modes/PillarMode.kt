/*
 * Pillar mode keeps the shared block-placing behaviour and overrides only the test for which cells
 * qualify.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

/**
 * Places blocks only on the four vertical edges of the selected box.
 */
class PillarMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.Pillar

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // A cell must match a corner's x and a corner's z, and must also pass the box check; for
        // corners with x 0 and 3 and z 0 and 5, only the columns at (0,0), (0,5), (3,0) and (3,5)
        // qualify.
        return (toCheck.x == region[0]!!.x || toCheck.x == region[1]!!.x) &&
            (toCheck.z == region[0]!!.z || toCheck.z == region[1]!!.z) &&
            UsefulFunction.isInRange(region, toCheck, 0)
    }
}
