/*
 * Concrete fishbone mode with a tunnel height of two blocks.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteFishbone2HighMode : AbstractConcreteFishboneMode(tunnelHeight = 2) {
    override fun getMode(): EnumMode = EnumMode.ConcreteFishbone2High
}
