/*
 * Concrete channel mode that fixes the tunnel at one block wide and two high.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteChannel1W2HMode : AbstractConcreteChannelMode(tunnelWidth = 1, tunnelHeight = 2) {
    override fun getMode(): EnumMode = EnumMode.ConcreteChannel1W2H
}
