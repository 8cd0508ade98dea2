/*
 * Break mode for the plain clean action: a position counts when UsefulFunction.isInRange places it
 * within the selected region, called with 0 as its third argument.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

class CleanMode : AbstractBreakBlockMode() {
    override fun getMode(): EnumMode {
        return EnumMode.Clean
    }

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        return UsefulFunction.isInRange(region, toCheck, 0)
    }
}
