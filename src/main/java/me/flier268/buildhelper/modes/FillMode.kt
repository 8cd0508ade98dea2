/*
 * Fill mode keeps the shared block-placing behaviour from its base class and decides which cells
 * qualify only through UsefulFunction's region check with a margin of 0.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

/**
 * Places blocks in every cell of the selected box.
 */
class FillMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.Fill

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        return UsefulFunction.isInRange(region, toCheck, 0)
    }
}
