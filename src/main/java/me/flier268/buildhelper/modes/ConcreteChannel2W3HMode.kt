/*
 * Concrete channel mode that fixes the tunnel at two blocks wide and three high.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteChannel2W3HMode : AbstractConcreteChannelMode(tunnelWidth = 2, tunnelHeight = 3) {
    override fun getMode(): EnumMode = EnumMode.ConcreteChannel2W3H
}
