/*
 * Shows a message to the local player, on the overlay by default or in chat when overlayMessage is
 * false. The String overload wraps the text with StaticString.of and passes it on to the Component
 * overload, which does nothing when there is no client instance or player.
 */
package me.flier268.buildhelper.utils

import kotlin.jvm.JvmOverloads
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

object Logger {
    @JvmOverloads
    fun msg(msg: String?, overlayMessage: Boolean = true) {
        msg(StaticString.of(msg), overlayMessage)
    }

    @JvmOverloads
    fun msg(msg: Component?, overlayMessage: Boolean = true) {
        val instance = Minecraft.getInstance() ?: return
        val player = instance.player ?: return
        player.displayClientMessage(msg, overlayMessage)
    }
}
