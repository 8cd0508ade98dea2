/*
 * Concrete fishbone mode with a tunnel height of three blocks.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteFishbone3HighMode : AbstractConcreteFishboneMode(tunnelHeight = 3) {
    override fun getMode(): EnumMode = EnumMode.ConcreteFishbone3High
}
