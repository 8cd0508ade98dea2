/*
 * Core mode passes the region, the tested position and a fixed argument of 1 to
 * UsefulFunction.isInRange.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

class CoreMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.Core
    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        return UsefulFunction.isInRange(region, toCheck, 1)
    }
}
