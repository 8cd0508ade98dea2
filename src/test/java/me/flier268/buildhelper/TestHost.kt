/*
 * Builds a client through Main, starts the chosen loader with a config directory, and gives tests
 * short calls for ticks, key presses, held items, tool clicks, scrolling and holding real keys
 * down. Most calls read mc, so start must run first, and player and level throw when the client
 * has none.
 */
package me.flier268.buildhelper

import dev.architectury.event.events.client.ClientRawInputEvent
import dev.architectury.event.events.common.InteractionEvent
import java.awt.Robot
import java.nio.file.Files
import java.nio.file.Path
import me.flier268.buildhelper.helper.DirectionHelper
import me.flier268.buildhelper.taskmanager.TaskManager
import net.minecraft.client.Minecraft
import net.minecraft.client.main.Main
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.phys.Vec3

/**
 * The host's side in tests: the example's client and loader start, ticks, keys, scrolls and clicks.
 */
object TestHost {
    lateinit var mc: Minecraft
    val player: LocalPlayer get() = mc.player!!
    val level: ClientLevel get() = mc.level!!
    val common: BuildHelperCommon get() = BuildHelperCommon.instance

    fun start(loader: String = "fabric", configDir: Path = Files.createTempDirectory("buildhelper")): Minecraft {
        mc = Main.createClient()
        // A new TaskManager is put on the shared BuildHelperCommon before the loader starts, so
        // each start works with its own task queue.
        common.task = TaskManager()
        Main.start(loader, configDir)
        return mc
    }

    fun ticks(count: Int) = Main.ticks(mc, count)

    fun messages(): List<String> = player.messages.map { it.text() }

    fun press(key: Int) {
        // Each press is followed by one tick, so the mod's key handling has run before the caller
        // checks anything.
        Main.press(key)
        ticks(1)
    }

    fun hold(item: Item, count: Int = 64, slot: Int = 0) {
        player.inventory.setItem(slot, ItemStack(item, count))
        // Selecting the slot as well puts the item in the main hand.
        player.inventory.selectedSlot = slot
    }

    fun block(pos: BlockPos): Block = level.getBlockState(pos).block

    /** Sneak + right-click with the tool (hotbar slot 8) on the block at pos. */
    fun clickWithTool(pos: BlockPos) {
        // The selected slot and the sneak flag are put back afterwards, so the hotbar is left as
        // it was.
        val selected = player.inventory.selectedSlot
        player.inventory.selectedSlot = 8
        player.isShiftKeyDown = true
        // Aims just under the centre of the top face so that the look ray hits the block at pos.
        DirectionHelper.lookAt(player, Vec3(pos.x + 0.5, pos.y + 0.99, pos.z + 0.5))
        InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, InteractionHand.MAIN_HAND)
        player.isShiftKeyDown = false
        player.inventory.selectedSlot = selected
    }

    fun scroll(amount: Double) {
        ClientRawInputEvent.MOUSE_SCROLLED.invoker().mouseScrolled(mc, 0.0, amount)
    }

    /** Holds the AWT keys down in the GLFW window while block runs. */
    fun withKeys(vararg awtKeys: Int, block: () -> Unit) {
        mc.window.handle()
        ticks(1)
        // Robot presses real system keys, so each step waits for idle, sleeps 100 ms and ticks,
        // letting the client see the key state change.
        val robot = Robot()
        awtKeys.forEach { robot.keyPress(it) }
        try {
            robot.waitForIdle()
            Thread.sleep(100)
            ticks(1)
            block()
        } finally {
            // Keys are released in reverse order, and still released if block throws.
            awtKeys.reversed().forEach { robot.keyRelease(it) }
            robot.waitForIdle()
            Thread.sleep(100)
            ticks(1)
        }
    }
}
