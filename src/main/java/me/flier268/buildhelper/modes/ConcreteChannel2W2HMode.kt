/*
 * Concrete channel mode that fixes the tunnel at two blocks wide and two high.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteChannel2W2HMode : AbstractConcreteChannelMode(tunnelWidth = 2, tunnelHeight = 2) {
    override fun getMode(): EnumMode = EnumMode.ConcreteChannel2W2H
}
