/*
 * A block-placing mode whose isInRange uses UsefulFunction.isOn6Face against the two selected
 * corners, so the inherited shouldRender highlights only the positions that test accepts.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.utils.UsefulFunction

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos

class BoxMode : AbstractPlaceBlockMode() {
    override fun getMode(): EnumMode = EnumMode.Box

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        return UsefulFunction.isOn6Face(region, toCheck)
    }
}
