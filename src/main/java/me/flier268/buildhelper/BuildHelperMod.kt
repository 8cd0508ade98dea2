/*
 * Client-side wiring that creates the mod's key mappings and registers a post-tick handler, a
 * right-click-item listener and a mouse-scroll listener, all of which read and change the shared
 * state in BuildHelperCommon.instance. Each client tick follows a fixed order: pending interaction
 * screens, queued key presses, the task queue, skip and overlay counters, firefighter, the
 * temporary lava-source clear, the master enable switch, lava hater, and finally the current
 * mode's tick, which is throttled by the configured delay. Scrolls are routed by held modifier
 * keys to mode cycling, rotation, depth or boundary adjustment, or movement of blueprint,
 * concretize or region placements. createKeyBindings must have been called, or the tick handler
 * stops right after the interaction-screen step.
 */
package me.flier268.buildhelper

import dev.architectury.event.CompoundEventResult
import dev.architectury.event.EventResult
import dev.architectury.event.events.client.ClientRawInputEvent
import dev.architectury.event.events.client.ClientTickEvent
import dev.architectury.event.events.common.InteractionEvent
import java.lang.reflect.Proxy
import kotlin.jvm.JvmField
import kotlin.math.abs
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.enums.EnumKeyBinding
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.event.MouseEvent
import me.flier268.buildhelper.gui.ModeSelectionScreen
import me.flier268.buildhelper.helper.DirectionHelper
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.modes.ConcretizeModeHelper
import me.flier268.buildhelper.modes.ConcretizePlacementManager
import me.flier268.buildhelper.modes.ConcretizeRegionLimitManager
import me.flier268.buildhelper.modes.ModeMap
import me.flier268.buildhelper.modes.RegionSelectionManager
import me.flier268.buildhelper.utils.Logger
import me.flier268.buildhelper.utils.StaticString
import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft
import net.minecraft.resources.Identifier
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.BlockHitResult
import org.lwjgl.glfw.GLFW

/**
 * Holds no instance state; every member sits in the companion object and is used statically.
 */
class BuildHelperMod {
    companion object {
        @JvmField
        val BUILD_HELPER_CATEGORY: KeyMapping.Category = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("buildhelper", "category")
        )

        /**
         * These seven mappings stay null until createKeyBindings runs, and the tick handler checks
         * every one of them before reading key presses.
         */
        private var keyModeSelector: KeyMapping? = null
        private var keySwitch: KeyMapping? = null
        private var keyFirefighterSwitch: KeyMapping? = null
        private var keyLavaHaterSwitch: KeyMapping? = null
        private var keyTemporaryLavaSourceClear: KeyMapping? = null
        private var keyBlueprintManagement: KeyMapping? = null
        private var keyMirrorBlueprint: KeyMapping? = null
        /**
         * Keeps a repeated initialize call from registering the tick, right-click and scroll
         * listeners a second time.
         */
        private var eventsRegistered: Boolean = false
        /**
         * Both listeners are created once and reused on every tick.
         */
        private val keyListener = KeyListener()
        private val tickListener = TickListener()

        /**
         * A null translation key falls back to a placeholder key, so the KeyMapping constructor
         * never gets null.
         */
        private fun createKeyBinding(translationKey: String?, keyCode: Int): KeyMapping {
            val safeTranslationKey = translationKey ?: "key.buildhelper.unknown"
            return KeyMapping(safeTranslationKey, keyCode, BUILD_HELPER_CATEGORY)
        }

        /**
         * Builds the mappings once, using keySwitch == null as the guard, so repeated calls return
         * the same instances in the same order. A key code of -1 leaves the action unbound by
         * default.
         */
        fun createKeyBindings(): List<KeyMapping> {
            if (keySwitch == null) {
                keySwitch = createKeyBinding(StaticString.keyBindingSwitch(), GLFW.GLFW_KEY_H)
                keyModeSelector = createKeyBinding(StaticString.keyBindingModeSelector(), GLFW.GLFW_KEY_J)
                keyFirefighterSwitch = createKeyBinding(StaticString.keyBindingFirefighterSwitch(), -1)
                keyLavaHaterSwitch = createKeyBinding(StaticString.keyBindingLavaHaterSwitch(), -1)
                keyTemporaryLavaSourceClear = createKeyBinding(StaticString.keyBindingTemporaryLavaSourceClear(), GLFW.GLFW_KEY_L)
                keyBlueprintManagement = createKeyBinding(StaticString.keyBindingBlueprintManagement(), -1)
                keyMirrorBlueprint = createKeyBinding(StaticString.keyBindingMirrorBlueprint(), GLFW.GLFW_KEY_M)
            }
            return listOfNotNull(keySwitch, keyModeSelector, keyFirefighterSwitch, keyLavaHaterSwitch, keyTemporaryLavaSourceClear, keyBlueprintManagement, keyMirrorBlueprint)
        }

        /**
         * Common state is re-initialized with the config path on every call, but listener
         * registration happens at most once.
         */
        fun initialize(configPath: String) {
            BuildHelperCommon.instance.init(configPath)
            if (!eventsRegistered) {
                registerEvents()
                eventsRegistered = true
            }
            BuildHelperCommon.LOGGER.info("BuildHelper initialized")
        }

        private fun registerEvents() {
            ClientTickEvent.CLIENT_POST.register(ClientTickEvent.Client { client ->
                if (client == null) return@Client

                val player = client.player ?: return@Client
                val world = client.level ?: return@Client
                val currentCommon = BuildHelperCommon.instance

                // Runs ahead of the key-binding check, so pending interaction screens are handled
                // even when no mappings exist.
                PlaceHelper.handlePendingInteractionScreen(world, player, currentCommon.configure.config)

                // Any null mapping means createKeyBindings was never called, and the rest of the
                // tick is skipped.
                if (keySwitch == null || keyModeSelector == null || keyFirefighterSwitch == null
                    || keyLavaHaterSwitch == null || keyTemporaryLavaSourceClear == null
                    || keyBlueprintManagement == null || keyMirrorBlueprint == null) return@Client

                // Each while loop drains every click queued since the last tick, so two presses of
                // one key in a tick give two onProcessKey calls; the mode-selector key is
                // processed last.
                while (keySwitch?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.Switch)
                while (keyFirefighterSwitch?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.FirefighterSwitch)
                while (keyLavaHaterSwitch?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.LavaHaterSwitch)
                while (keyTemporaryLavaSourceClear?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.TemporaryLavaSourceClear)
                while (keyBlueprintManagement?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.BlueprintManagement)
                while (keyMirrorBlueprint?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.MirrorBlueprint)
                while (keyModeSelector?.consumeClick() == true) keyListener.onProcessKey(EnumKeyBinding.OpenModeSelector)
                // While the mode selection screen is open, tasks, counters and mode logic all
                // pause.
                if (client.screen is ModeSelectionScreen) return@Client

                // Runs one queued task per tick. If tasks remain, the tick ends; if the queue just
                // emptied (count 1 before, 0 after) or only auto-sneak was active, the tick
                // continues.
                if (currentCommon.task.count() > 0 || currentCommon.task.isAutoSneaking()) {
                    currentCommon.task.runATask()
                    if (currentCommon.task.count() > 0) return@Client
                }

                // A pending skip uses up the whole tick, so the overlay countdown is also paused.
                if (currentCommon.skipTick > 0) {
                    currentCommon.skipTick--
                    return@Client
                }
                if (currentCommon.overlayRemainingTick > 0) currentCommon.overlayRemainingTick--

                if (currentCommon.configure.config.firefighterEnable && Firefighter.onTick(world, player)) {
                    // Firefighter reported work this tick, so lava handling and mode logic wait
                    // until the next tick.
                    return@Client
                }

                // The temporary lava-source clear runs even when the main enable switch is off,
                // because the enable check comes after it. While it is active, the tick never
                // reaches mode logic. It stops and logs a message when no lava source is
                // reachable, when the time limit is passed, or when a tick does no work.
                if (currentCommon.temporaryLavaSourceClearActive) {
                    if (!LavaHater.hasReachableLavaSource(world, player)) {
                        currentCommon.stopTemporaryLavaSourceClear()
                        Logger.msg("暫時清岩漿源已停止：範圍內已無岩漿源")
                        return@Client
                    }
                    // The counter is raised before the comparison: with a limit of 200, a counter
                    // at 200 becomes 201 and stops the clear.
                    currentCommon.temporaryLavaSourceClearElapsedTicks++
                    if (currentCommon.temporaryLavaSourceClearElapsedTicks > currentCommon.temporaryLavaSourceClearTickLimit) {
                        currentCommon.stopTemporaryLavaSourceClear()
                        Logger.msg("暫時清岩漿源已停止：超過時間上限")
                        return@Client
                    }
                    // True means a source was handled this tick; false falls through to stopping
                    // the clear.
                    if (LavaHater.onTemporarySourceClearTick(world, player)) {
                        return@Client
                    }

                    currentCommon.stopTemporaryLavaSourceClear()
                    Logger.msg("暫時清岩漿源已停止：無法再處理範圍內岩漿源")
                    return@Client
                }

                // The master switch gates lava hater and modes, but not firefighter or the
                // temporary clear above.
                if (!currentCommon.configure.config.enable) return@Client

                if (currentCommon.configure.config.lavaHaterEnable && LavaHater.onTick(world, player)) {
                    return@Client
                }

                // Clean mode ticks on every tick and ignores the delay throttle.
                val currentMode = currentCommon.mode ?: return@Client
                if (currentMode.mode == EnumMode.Clean) {
                    tickListener.onTick(player, world)
                    return@Client
                }

                // With delay 3, the counter runs 1, 2, 3, 4 and the mode ticks on the fourth, then
                // resets to 0. A mode therefore ticks every delay + 1 ticks, and every tick when
                // delay is 0.
                currentCommon.frequencyEliminator++
                if (currentCommon.frequencyEliminator > currentCommon.configure.config.delay) {
                    tickListener.onTick(player, world)
                    currentCommon.frequencyEliminator = 0
                }
            })

            InteractionEvent.RIGHT_CLICK_ITEM.register(createRightClickItemListener())
            ClientRawInputEvent.MOUSE_SCROLLED.register(createMouseScrollListener())
        }

        // The proxy answers with an InteractionResult or a CompoundEventResult, matching the invoked method's return type.
        private fun createRightClickItemListener(): InteractionEvent.RightClickItem {
            // A dynamic proxy implements the listener interface; player and hand are read by
            // position, at index 0 and 1 of the arguments.
            return Proxy.newProxyInstance(
                InteractionEvent.RightClickItem::class.java.classLoader,
                arrayOf(InteractionEvent.RightClickItem::class.java)
            ) { _, method, args ->
                val player = args?.getOrNull(0) as? Player
                val hand = args?.getOrNull(1) as? InteractionHand
                val result = handleRightClickItem(player, hand)

                when (method?.returnType) {
                    InteractionResult::class.java -> result
                    CompoundEventResult::class.java -> convertRightClickResult(result, player, hand)
                    else -> result
                }
            } as InteractionEvent.RightClickItem
        }

        /**
         * Casts a ray up to 64 blocks from the player, with partial tick 0 and fluids excluded,
         * and passes the hit block to MouseEvent. SUCCESS means MouseEvent consumed the click.
         */
        private fun handleRightClickItem(player: Player?, hand: InteractionHand?): InteractionResult {
            val entity = player ?: return InteractionResult.PASS
            val usedHand = hand ?: return InteractionResult.PASS
            val rayResult = entity.pick(64.0, 0.0f, false)

            // A miss or an entity hit leaves the click to normal handling.
            if (rayResult !is BlockHitResult) return InteractionResult.PASS

            val consumed = MouseEvent.getInstance().onProcessRightClickBlock(
                entity,
                getPlayerWorld(entity),
                rayResult.blockPos,
                usedHand,
            )
            return if (consumed) InteractionResult.SUCCESS else InteractionResult.PASS
        }

        /**
         * Returns the level the player is in.
         */
        private fun getPlayerWorld(player: Player): Level {
            return player.level()
        }

        /**
         * SUCCESS and CONSUME interrupt with true, FAIL interrupts with false, and PASS or null
         * passes. The item in the hand is attached to interrupts; a null hand falls back to the
         * main hand, and a null player gives ItemStack.EMPTY.
         */
        private fun convertRightClickResult(
            result: InteractionResult?,
            player: Player?,
            hand: InteractionHand?,
        ): CompoundEventResult<ItemStack> {
            val stack = player?.getItemInHand(hand ?: InteractionHand.MAIN_HAND) ?: ItemStack.EMPTY
            return when (result) {
                InteractionResult.SUCCESS, InteractionResult.CONSUME -> CompoundEventResult.interruptTrue(stack)
                InteractionResult.FAIL -> CompoundEventResult.interruptFalse(stack)
                else -> CompoundEventResult.pass()
            }
        }

        // The vertical scroll amount is read from the last argument.
        private fun createMouseScrollListener(): ClientRawInputEvent.MouseScrolled {
            // The client is read from the first argument; a missing or non-Double amount becomes
            // 0.0, which the handler ignores.
            return Proxy.newProxyInstance(
                ClientRawInputEvent.MouseScrolled::class.java.classLoader,
                arrayOf(ClientRawInputEvent.MouseScrolled::class.java)
            ) { _, _, args ->
                handleModeMouseScroll(
                    client = args?.getOrNull(0) as? Minecraft,
                    amountY = (args?.lastOrNull() as? Double) ?: 0.0
                )
            } as ClientRawInputEvent.MouseScrolled
        }

        /**
         * Returns interruptFalse when the scroll was used for a mode action, so it is not passed
         * on; it returns pass when the scroll should go on to normal handling.
         */
        private fun handleModeMouseScroll(client: Minecraft?, amountY: Double): EventResult {
            val mc = client ?: return EventResult.pass()
            if (amountY == 0.0) return EventResult.pass()
            val player = mc.player ?: return EventResult.pass()
            val currentCommon = BuildHelperCommon.instance
            val currentMode = currentCommon.mode ?: return EventResult.pass()
            val currentModeEnum = currentMode.mode
            // Modifier state is polled from GLFW at the moment of the scroll, and either the left
            // or right key counts.
            val windowHandle = mc.window.handle()
            val shiftPressed = GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS ||
                GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS
            val ctrlPressed = GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS ||
                GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS
            val altPressed = GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS ||
                GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS

            // Any scroll without Ctrl ends a boundary-adjustment session. This runs before the
            // tool check, so it also happens while holding a different item.
            if (!ctrlPressed) {
                RegionSelectionManager.clearBoundaryAdjustmentSession()
            }

            // When a tool name is configured, one hand must hold an item whose displayed name
            // matches it exactly; a null or empty name turns the check off.
            val requiredTool = currentCommon.configure.config.toolName
            if (!requiredTool.isNullOrEmpty()) {
                val mainHand = player.mainHandItem.hoverName.string
                val offHand = player.offhandItem.hoverName.string
                if (mainHand != requiredTool && offHand != requiredTool) return EventResult.pass()
            }

            // Alt alone cycles modes: scrolling up selects the next mode, scrolling down the
            // previous one.
            if (altPressed && !shiftPressed && !ctrlPressed && amountY != 0.0) {
                val switchedMode = (if (amountY > 0.0) ModeMap.getInstance().next(currentMode) else ModeMap.getInstance().previous(currentMode))
                    ?: return EventResult.pass()
                currentCommon.setMode(switchedMode)
                val modes = ModeMap.getInstance().modes.filterNotNull()
                val switchedEnum = switchedMode.mode
                if (switchedEnum != null) {
                    // Shows a 1-based position, so the third of eight modes reads as 3 of 8; a
                    // mode missing from the list gets the message without a position.
                    val index = modes.indexOfFirst { it.mode == switchedEnum }
                    if (index >= 0) {
                        Logger.msg(StaticString.changeModeWithIndex(switchedEnum, index + 1, modes.size))
                    } else {
                        Logger.msg(StaticString.changeMode(switchedEnum))
                    }
                }
                return EventResult.interruptFalse()
            }

            // Region mode excludes blueprint and concretize modes, and scrolls in any other mode
            // pass through untouched.
            val isBlueprintMode = currentModeEnum == EnumMode.BlueprintBuild
            val isConcretizeMode = ConcretizeModeHelper.isConcretizeMode(currentModeEnum)
            val isRegionMode = currentMode.requiresRegion() && !isBlueprintMode && !isConcretizeMode

            if (!isBlueprintMode && !isConcretizeMode && !isRegionMode) {
                return EventResult.pass()
            }

            if (isBlueprintMode) {
                val blueprintManager = BlueprintManager.getInstance()
                // Blueprint scrolling needs an active blueprint whose placement is not locked.
                if (!blueprintManager.hasActiveBlueprint() || blueprintManager.isPlacementLocked()) {
                    return EventResult.pass()
                }
            }

            // Shift+Ctrl rotates by a quarter turn. A blueprint turns 90 degrees about the axis of
            // the direction the player faces, with the sign taken from the scroll; region rotation
            // that reports false lets the scroll pass.
            if (shiftPressed && ctrlPressed) {
                if (isBlueprintMode) {
                    val blueprintManager = BlueprintManager.getInstance()
                    val axis = DirectionHelper.getDirection(player.yRot.toDouble(), player.xRot.toDouble()).axis
                    val degrees = if (amountY > 0.0) 90 else -90
                    blueprintManager.rotateBlueprint(axis, degrees)
                } else {
                    if (isConcretizeMode) {
                        ConcretizePlacementManager.rotateByQuarter(player, amountY > 0.0)
                    } else if (!RegionSelectionManager.rotateByQuarter(amountY > 0.0)) {
                        return EventResult.pass()
                    }
                }
                return EventResult.interruptFalse()
            }

            // Ctrl alone adjusts concretize forward depth or region boundaries. The scroll is
            // swallowed even when neither applies, so Ctrl-scroll in these modes never reaches
            // normal handling.
            if (ctrlPressed) {
                if (isConcretizeMode && ConcretizeRegionLimitManager.initializeOrAdjustForwardDepth(player, amountY > 0.0)) {
                    return EventResult.interruptFalse()
                }
                if (isRegionMode && RegionSelectionManager.adjustBoundaryByView(player, amountY > 0.0)) {
                    return EventResult.interruptFalse()
                }
                return EventResult.interruptFalse()
            }

            // Shift moves the placement one step. Above 45 degrees of pitch the move is vertical:
            // positive pitch looks down, so scrolling up with pitch 60 gives direction -1
            // (downward), and with pitch -60 gives +1.
            if (shiftPressed) {
                val forward = amountY > 0.0
                val yaw = player.yRot
                val pitch = player.xRot
                if (abs(pitch) > 45.0f) {
                    var direction = if (forward) 1 else -1
                    if (pitch > 0.0f) direction = -direction
                    if (isBlueprintMode) {
                        BlueprintManager.getInstance().movePlacementVertical(direction)
                    } else {
                        if (isConcretizeMode) {
                            ConcretizePlacementManager.moveVertical(player, direction)
                        } else if (!RegionSelectionManager.moveVertical(direction)) {
                            return EventResult.pass()
                        }
                    }
                } else if (isBlueprintMode) {
                    // At flatter pitch the move follows the player's yaw, one block forward or
                    // back.
                    BlueprintManager.getInstance().movePlacementByPlayerView(forward, yaw, 1)
                } else {
                    if (isConcretizeMode) {
                        ConcretizePlacementManager.moveByPlayerView(player, forward, yaw, 1)
                    } else if (!RegionSelectionManager.moveByPlayerView(player, forward, yaw, 1)) {
                        return EventResult.pass()
                    }
                }
                return EventResult.interruptFalse()
            }

            // A scroll with no modifiers passes on to normal handling.
            return EventResult.pass()
        }
    }
}
