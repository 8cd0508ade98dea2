package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

/**
 * Places blocks only on the twelve edges of the selected box.
 */
class FrameMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.Frame

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // Only cells on the box's twelve edges count, so faces and the inside stay empty.
        return UsefulFunction.isOnFrameBorder(region, toCheck)
    }
}
