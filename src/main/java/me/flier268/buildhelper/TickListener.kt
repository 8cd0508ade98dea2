/*
 * Runs the active mode once per tick, but only when the feature is enabled, a mode is set, any
 * region corners the mode requires are set, and a world and player exist. Any exception logs
 * messages, prints the trace and switches the feature off.
 */
package me.flier268.buildhelper

import me.flier268.buildhelper.utils.Logger
import me.flier268.buildhelper.utils.StaticString

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer

class TickListener {
    fun onTick(p: LocalPlayer?, world: ClientLevel?) {
        try {
            val common = BuildHelperCommon.instance
            val cfg = common.configure.config
            if (!cfg.enable) return
            val mode = common.mode ?: return
            if (mode.requiresRegion() && (common.posAB[0] == null || common.posAB[1] == null)) return
            if (world == null) return
            val player = p ?: return

            mode.onTick(world, common.posAB, player)
        } catch (ex: Exception) {
            Logger.msg(StaticString.somethingError(), false)
            Logger.msg(StaticString.isStop())
            BuildHelperCommon.instance.configure.config.enable = false
            ex.printStackTrace()
        }
    }
}
