/*
 * Placement mode reported as EnumMode.SlabFloor, whose range test forwards the corners and
 * position to UsefulFunction.isInRange with 0 as the last argument, ignoring the level.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

class SlabFloorMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode {
        return EnumMode.SlabFloor
    }

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        return UsefulFunction.isInRange(region, toCheck, 0)
    }
}
