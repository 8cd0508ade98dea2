/*
 * Tests the mode switch history and auto-sneaking when placing against blocks that open a screen.
 * For the history it checks what each switch records, pinning, the cap of fifteen, deletion and
 * restore, all surviving a restart of TestHost on the same config directory. The sneak tests use
 * clearLavaUnder, which puts lava beside the player under a chosen block and runs the L clear, so
 * whether the lava turns to stone shows whether the placement got through. Restarts reread
 * buildhelper.json from the temporary directory, so checks after TestHost.start cover what was
 * written to disk.
 */
package me.flier268.buildhelper

import java.awt.event.KeyEvent
import java.nio.file.Files
import me.flier268.buildhelper.gui.GUISetting
import me.flier268.buildhelper.gui.ModeSelectionScreen
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.ContainerScreen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.input.MouseButtonInfo
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class HistorySneakTest {
    /**
     * Getters are read on each access, so they follow whatever TestHost.common is after a restart.
     */
    private val common get() = TestHost.common
    private val config get() = common.configure.config

    // Alt + scroll with the tool in hand: the next mode, once per step.
    private fun switchModes(steps: Int) {
        // Slot 8 for the tool while scrolling; slot 0 is selected again afterwards.
        TestHost.player.inventory.selectedSlot = 8
        TestHost.withKeys(KeyEvent.VK_ALT) { repeat(steps) { TestHost.scroll(1.0) } }
        TestHost.player.inventory.selectedSlot = 0
    }

    @Test
    fun modeSwitchRecordsTheStateLeftBehindAndRestoreBringsItBackAcrossARestart() {
        val dir = Files.createTempDirectory("buildhelper")
        Files.writeString(dir.resolve("buildhelper.json"),
            """{"lastMode":"ConcreteDownStair","lastConcretizeOrigin":"4,63,-2","lastConcretizeFacing":"EAST"}""")
        TestHost.start("fabric", dir)
        // One switch records one entry: the state being left, here the seeded mode with its origin
        // and facing.
        switchModes(1)
        val concretize = common.modeSwitchHistoryEntries.single().snapshot
        assertEquals(listOf("ConcreteDownStair", "4,63,-2", "EAST"),
            listOf(concretize.modeName, concretize.concretizeOrigin, concretize.concretizeFacing))

        // Points A and B and the block settings are set in the second mode so the next switch has
        // them to record.
        TestHost.clickWithTool(BlockPos(1, 63, 1))
        TestHost.clickWithTool(BlockPos(3, 63, 2))
        config.configAboutBlock!!.blockFacing = Direction.NORTH
        config.configAboutBlock!!.onlyTheFacing = true
        config.shellThickness = 3
        // Left behind: ConcreteUpStair, a concretize mode, whose points must survive the restart too.
        val leftMode = common.mode!!.mode
        switchModes(1)
        // After switching, every recorded value is changed, so the restore has something to undo.
        TestHost.clickWithTool(BlockPos(-2, 63, -2))
        config.configAboutBlock!!.blockFacing = Direction.SOUTH
        config.configAboutBlock!!.onlyTheFacing = false
        config.shellThickness = 1

        // Newest first, so this is the state recorded by the second switch.
        val entry = common.modeSwitchHistoryEntries.first()
        assertEquals(leftMode!!.name, entry.snapshot.modeName)
        assertEquals(listOf("1,63,1", "3,63,2", "NORTH"), listOf(entry.snapshot.pointA, entry.snapshot.pointB, entry.snapshot.blockFacing))
        assertTrue(common.restoreModeSwitchHistory(entry.id))
        // Restarting from the same directory proves the restored state was saved.
        TestHost.start("fabric", dir)

        assertEquals(leftMode, common.mode!!.mode)
        assertEquals(listOf(BlockPos(1, 63, 1), BlockPos(3, 63, 2)), common.posAB.toList())
        assertEquals(Direction.NORTH, config.configAboutBlock!!.blockFacing)
        assertTrue(config.configAboutBlock!!.onlyTheFacing)
        assertEquals(3, config.shellThickness)
        // The restore adds a third entry to the two made by switching.
        assertEquals(3, common.modeSwitchHistoryEntries.size)
    }

    @Test
    fun historyKeepsFifteenDroppingTheOldestUnpinnedAndPinUnpinDeleteAreSaved() {
        val dir = Files.createTempDirectory("buildhelper")
        TestHost.start("fabric", dir)
        switchModes(2)
        // Newest first, so the first component is the second switch.
        val (second, first) = common.modeSwitchHistoryEntries.map { it.id }
        assertTrue(common.toggleModeSwitchHistoryPin(first))
        // 2 + 15 = 17 entries hit the cap of 15: the two oldest unpinned, including second, are
        // dropped, and the pinned first survives and is listed first.
        switchModes(15)
        var entries = common.modeSwitchHistoryEntries
        assertEquals(15, entries.size)
        assertEquals(first, entries.first().id)
        assertTrue(entries.first().pinned)
        assertFalse(entries.any { it.id == second })

        assertTrue(common.toggleModeSwitchHistoryPin(first))
        val newest = common.modeSwitchHistoryEntries.first().id
        assertTrue(common.deleteModeSwitchHistory(newest))
        TestHost.start("fabric", dir)
        entries = common.modeSwitchHistoryEntries
        // 15 minus the deleted one leaves 14, all unpinned.
        assertEquals(14, entries.size)
        assertFalse(entries.any { it.pinned || it.id == newest })
        // Unpinned, first is ordered by age again and, as the oldest, comes last.
        assertEquals(first, entries.last().id)
    }

    private val lava = BlockPos(2, 64, 0)

    // Lava under the given block, cleared with L; true once it is covered within the ticks.
    private fun clearLavaUnder(block: Block, ticks: Int): Boolean {
        // Lava beside the player with the chosen block directly above it.
        TestHost.level.setBlock(lava, Blocks.LAVA.defaultBlockState())
        TestHost.level.setBlock(lava.above(), block.defaultBlockState())
        TestHost.press(GLFW.GLFW_KEY_L)
        TestHost.ticks(ticks - 1)
        // Stone means the source was covered in time.
        return TestHost.block(lava) == Blocks.STONE
    }

    @Test
    fun aChestThatOpensOnPlacementIsLearnedSavedAndSneakedForNextTime() {
        val dir = Files.createTempDirectory("buildhelper")
        TestHost.start("fabric", dir)
        // First time, the chest opens instead of being placed against, so the lava is not yet
        // covered.
        assertFalse(clearLavaUnder(Blocks.CHEST, 2))
        TestHost.ticks(2)
        // Once the chest is learned, the retry covers the lava and closes the screen.
        assertEquals(Blocks.STONE, TestHost.block(lava))
        assertEquals(null, TestHost.mc.screen)
        assertEquals(setOf("minecraft:chest"), config.autoSneakLearnedBlocks)
        // The learned block is written to the config file.
        assertTrue(Files.readString(dir.resolve("buildhelper.json")).contains("minecraft:chest"))

        TestHost.start("fabric", dir)
        // After the restart the learned chest is sneaked for at once, and sneaking is released two
        // ticks later.
        assertTrue(clearLavaUnder(Blocks.CHEST, 2))
        assertTrue(TestHost.player.isShiftKeyDown)
        TestHost.ticks(2)
        assertFalse(TestHost.player.isShiftKeyDown)
    }

    // J over a running place mode, or over an idle one after a game with later clicks: the selector stays.
    private fun assertSelectorStaysAndNothingIsLearned() {
        // Opens the selector and gives it two ticks, in which it must neither be closed nor
        // learned.
        TestHost.press(GLFW.GLFW_KEY_J)
        TestHost.ticks(2)
        assertTrue(TestHost.mc.screen is ModeSelectionScreen)
        assertEquals(emptySet<String>(), config.autoSneakLearnedBlocks)
        assertFalse(TestHost.player.isShiftKeyDown)
    }

    // Fill running over a 2x2x2 region beside the player, with stone in hand.
    private fun fill(ticks: Int) {
        common.posAB[0] = BlockPos(1, 64, 1)
        common.posAB[1] = BlockPos(2, 65, 2)
        // Refreshes the box derived from the two points just set.
        common.updatePosABBlockBox()
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(ticks)
        // The fill has placed its first block before the selector is opened.
        assertEquals(Blocks.STONE, TestHost.block(BlockPos(1, 64, 1)))
    }

    @Test
    fun theModsOwnScreenIsNotTakenForTheClickedBlocksScreen() {
        TestHost.start()
        fill(2)
        assertSelectorStaysAndNothingIsLearned()
    }

    @Test
    fun aClickFromTheLastGameDoesNotCountInTheNext() {
        TestHost.start()
        // Idle ticks before the fill, and a restart after it, separate the earlier clicks from the
        // next game.
        TestHost.ticks(30)
        fill(20)
        TestHost.start()
        assertSelectorStaysAndNothingIsLearned()
        // A screen opened by hand after the restart must stay open and teach nothing.
        val chest = ContainerScreen(Component.literal("Chest")) // opened by hand
        TestHost.mc.setScreen(chest)
        TestHost.ticks(2)
        assertSame(chest, TestHost.mc.screen)
        assertEquals(emptySet<String>(), config.autoSneakLearnedBlocks)
    }

    @Test
    fun customBlocksAreSneakedForAtOnceAndBuiltinOnesOnlyWhenTheSwitchIsOn() {
        val dir = Files.createTempDirectory("buildhelper")
        Files.writeString(dir.resolve("buildhelper.json"), """{"customSneakBlocks":["minecraft:chest"]}""")
        TestHost.start("fabric", dir)
        // A custom block and a built-in one are both sneaked for, and neither is learned.
        assertTrue(clearLavaUnder(Blocks.CHEST, 2))
        assertTrue(clearLavaUnder(Blocks.LEVER, 2))
        assertEquals(emptySet<String>(), config.autoSneakLearnedBlocks)

        config.autoSneakBuiltinAlways = false
        TestHost.ticks(2)
        // Unsneaked, each try flips the lever instead, until the clear runs out of time.
        assertFalse(clearLavaUnder(Blocks.LEVER, 2000))
        // The clear stops on its time limit, not because the lava was covered.
        assertEquals("暫時清岩漿源已停止：超過時間上限", TestHost.messages().last())
    }

    // Scrolls the settings screen down until the label is drawn, then clicks on it.
    private fun click(screen: GUISetting, label: String) {
        var g = GuiGraphics()
        // Each pass renders into a fresh GuiGraphics, so only the current frame's texts are
        // searched.
        screen.render(g, 0, 0, 0f)
        while (g.texts.none { it.text == label }) {
            // A negative vertical delta scrolls the list down one step at the screen's centre.
            screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0.0, -1.0)
            g = GuiGraphics()
            screen.render(g, 0, 0, 0f)
        }
        val text = g.texts.first { it.text == label }
        // Clicks with button 0 one unit inside the label's top-left corner.
        screen.mouseClicked(MouseButtonEvent(text.x + 1.0, text.y + 1.0, MouseButtonInfo(0, 0)), false)
    }

    @Test
    fun settingsSaveClearsTheLearnedBlocksAndReloadsTheConfig() {
        val dir = Files.createTempDirectory("buildhelper")
        Files.writeString(dir.resolve("buildhelper.json"), """{"autoSneakLearnedBlocks":["minecraft:chest"]}""")
        TestHost.start("fabric", dir)
        // H turns the mod on in memory only; the file still has it off.
        TestHost.press(GLFW.GLFW_KEY_H)
        val screen = GUISetting()
        screen.show()
        // Switches to the 方塊 tab, where the auto-sneak options are.
        click(screen, "方塊")
        click(screen, Component.translatable("setting.block.autoSneak.clearLearnedOnSave").string)
        click(screen, Component.translatable("setting.block.autoSneak.reloadConfigOnSave").string)
        click(screen, "儲存")

        // Saving closes the settings screen.
        assertEquals(null, TestHost.mc.screen)
        val saved = Files.readString(dir.resolve("buildhelper.json"))
        assertFalse(saved.contains("minecraft:chest"))
        // The reload option was clicked off, and that is what was written.
        assertTrue(saved.contains("\"autoSneakReloadConfigOnSave\": false"))
        assertEquals(emptySet<String>(), config.autoSneakLearnedBlocks)
        // The reloaded config is the file's: the unsaved on switch is back to off.
        assertFalse(config.enable)
        assertFalse(clearLavaUnder(Blocks.CHEST, 2))
        TestHost.ticks(2)
        // The cleared list means the chest opens again and is learned anew.
        assertEquals(setOf("minecraft:chest"), config.autoSneakLearnedBlocks)
    }
}
