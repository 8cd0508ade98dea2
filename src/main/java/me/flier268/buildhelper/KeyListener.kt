/*
 * Maps each bound key to an action on BuildHelperCommon's shared instance and its config, and
 * reports results in chat through Logger. The main switch turns the mod on or off; turning it on
 * records the items in both hands. Other keys toggle the firefighter and lava-hater flags, open
 * screens, start a timed clear of lava sources, or mirror the blueprint. The mode selector needs
 * an open screen or none; the settings and blueprint screens always turn the mod off before they
 * open.
 */
package me.flier268.buildhelper

import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.enums.EnumKeyBinding
import me.flier268.buildhelper.gui.BlueprintManagementScreen
import me.flier268.buildhelper.gui.GUISetting
import me.flier268.buildhelper.gui.ModeSelectionScreen
import me.flier268.buildhelper.model.StatusSnapshoot
import me.flier268.buildhelper.utils.Logger
import me.flier268.buildhelper.utils.StaticString

import net.minecraft.client.Minecraft
import net.minecraft.core.Direction

import org.lwjgl.glfw.GLFW

class KeyListener {

    fun onProcessKey(key: EnumKeyBinding) {
        val common = BuildHelperCommon.instance
        when (key) {
            EnumKeyBinding.OpenModeSelector -> {
                val mc = Minecraft.getInstance()
                val currentScreen = mc.screen
                
                // Any open screen other than the blueprint management screen makes this key do
                // nothing.
                if (currentScreen != null && !BlueprintManagementScreen.isBlueprintManagementScreen(currentScreen)) {
                    return
                }
                
                // When the key is pressed inside the blueprint management screen, that screen
                // becomes the parent; otherwise the parent is null.
                val parent = if (currentScreen != null && BlueprintManagementScreen.isBlueprintManagementScreen(currentScreen)) currentScreen else null
                mc.setScreen(ModeSelectionScreen(parent))
            }

            EnumKeyBinding.Switch -> {
                val config = common.configure.config
                if (config.enable) {
                    // Reset because it is no longer used.
                    common.statusSnapshootOnStart = null

                    config.enable = false
                } else {
                    // Turning the mod on needs a local player; if there is none, the !! throws.
                    val player = Minecraft.getInstance().player!!

                    //A snapshot was taken.
                    common.statusSnapshootOnStart = StatusSnapshoot(
                        player.mainHandItem.item,
                        player.offhandItem.item
                    )

                    config.enable = true
                }

                // The message is built after the flag flips, so config.enable already holds the
                // new state here.
                val stringBuilder = StringBuilder()
                stringBuilder.append(StaticString.modName() + " " + StaticString.isStart())
                if (config.enable) {
                    val configAboutBlock = config.configAboutBlock
                    // Comparing with true treats a null configAboutBlock the same as a disabled
                    // whitelist.
                    if (configAboutBlock?.whiteListEnable == true) {
                        stringBuilder.append(" , ")
                        stringBuilder.append(StaticString.blockBreakingWhitelistIsEnable())
                    }
                    Logger.msg(stringBuilder.toString())
                } else {
                    Logger.msg(StaticString.modName() + " " + StaticString.isStop())
                }
            }

            EnumKeyBinding.GUI -> {
                // The mod is turned off and the stop message is sent before the settings screen is
                // shown.
                common.configure.config.enable = false
                Logger.msg(StaticString.modName() + " " + StaticString.isStop())
                GUISetting().show()
            }
            EnumKeyBinding.FirefighterSwitch -> {
                val c = common.configure.config
                // The message below reports the flag's new value after the flip.
                c.firefighterEnable = !c.firefighterEnable
                if (c.firefighterEnable) {
                    Logger.msg(StaticString.firefighterOn())
                } else {
                    Logger.msg(StaticString.firefighterOff())
                }
            }
            EnumKeyBinding.LavaHaterSwitch -> {
                val c = common.configure.config
                c.lavaHaterEnable = !c.lavaHaterEnable
                if (c.lavaHaterEnable) {
                    Logger.msg(StaticString.lavaHaterOn())
                } else {
                    Logger.msg(StaticString.lavaHaterOff())
                }
            }
            EnumKeyBinding.TemporaryLavaSourceClear -> {
                val mc = Minecraft.getInstance()
                // Without a player or a loaded level, the key is ignored without any message.
                val player = mc.player ?: return
                val world = mc.level ?: return
                val count = LavaHater.countReachableNonSolidBlocks(world, player)
                // The count of reachable non-solid blocks becomes the tick budget, with a minimum
                // of 1: a count of 0 gives 1 tick, and a count of 37 gives 37.
                val tickLimit = count.coerceAtLeast(1)
                common.startTemporaryLavaSourceClear(tickLimit)
                Logger.msg("暫時清岩漿源已啟動 ($tickLimit ticks)")
            }
            EnumKeyBinding.BlueprintManagement -> {
                common.configure.config.enable = false
                Logger.msg(StaticString.modName() + " " + StaticString.isStop())
                BlueprintManagementScreen().show()
            }
            EnumKeyBinding.MirrorBlueprint -> {
                val manager = BlueprintManager.getInstance()
                // The axis depends on which modifier keys are held at the moment the key is
                // pressed.
                val axis = determineMirrorAxis()
                manager.mirrorBlueprint(axis)
            }
        }
    }

    private fun determineMirrorAxis(): Direction.Axis {
        val mc = Minecraft.getInstance()
        // Falls back to the X axis when there is no client or no window to query.
        if (mc == null || mc.window == null) return Direction.Axis.X
        
        val window = mc.window.handle()
        val shiftPressed = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS || 
                          GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS
        val ctrlPressed = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS || 
                         GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS

        // Ctrl is checked before Shift, and either the left or right key counts: Ctrl with Shift
        // gives Z, Shift alone gives Y, and neither gives X.
        return when {
            ctrlPressed -> Direction.Axis.Z
            shiftPressed -> Direction.Axis.Y
            else -> Direction.Axis.X
        }
    }
}
