/*
 * Drives the settings screen, opened from the mode selector's G button, through its text fields,
 * slider, cycling buttons, toggles, tabs and list editor. It checks both the live state and what
 * Ui.saved reads back from buildhelper.json. Before each test a client starts at 960x540 and the
 * screen is opened; the window size is restored afterwards. Saving with 儲存, or leaving with 取消 or
 * Escape, returns to the mode selector, but a point that fails to parse keeps the settings screen
 * open.
 */
package me.flier268.buildhelper

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.gui.GUISetting
import me.flier268.buildhelper.gui.ModeSelectionScreen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.input.MouseButtonInfo
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class SettingsScreenTest {
    @BeforeEach
    fun open() {
        Ui.start()
        TestHost.press(GLFW.GLFW_KEY_J)
        Ui.click("G")
    }

    @AfterEach
    fun close() = Ui.restoreWindow()

    /**
     * Clicks the nth field that shows fieldText, selects all with Ctrl+A and types over it. Both
     * point fields start as 0,64,0, so once the first is retyped, index 0 finds point B.
     */
    private fun retype(fieldText: String, nth: Int, text: String) {
        Ui.click(fieldText, nth)
        Ui.key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL)
        Ui.type(text)
    }

    @Test
    fun saveWritesPointsToolNameSlidersTogglesAndMode() {
        assertTrue(Ui.screen is GUISetting)
        retype("0,64,0", 0, "1,63,1")
        // Spaces around the numbers are accepted: "3, 63 ,4" ends up as (3,63,4).
        retype("0,64,0", 0, "3, 63 ,4")
        retype("Build-Helper-Tool", 0, "Wand")
        // A click on the label sets the slider to its minimum, which is shown as 6.
        Ui.click("Render Distance") // left of the track: the minimum
        assertTrue("6" in Ui.texts())
        // A drag out to x 2000 sets the maximum of 128; the drag after the release must not move
        // the slider again.
        Ui.screen.mouseDragged(MouseButtonEvent(2000.0, 0.0, MouseButtonInfo(0, 0)), 1.0, 0.0)
        Ui.screen.mouseReleased(MouseButtonEvent(2000.0, 0.0, MouseButtonInfo(0, 0)))
        Ui.screen.mouseDragged(MouseButtonEvent(0.0, 0.0, MouseButtonInfo(0, 0)), 1.0, 0.0)
        assertTrue("128" in Ui.texts())
        Ui.click(">") // mode: Fill -> Box
        Ui.click("Always Use Held Block")
        Ui.click("儲存")

        assertTrue(Ui.screen is ModeSelectionScreen)
        assertEquals(listOf(BlockPos(1, 63, 1), BlockPos(3, 63, 4)), TestHost.common.posAB.toList())
        assertEquals(EnumMode.Box, TestHost.common.mode!!.mode)
        val saved = Ui.saved()
        assertEquals("Wand", saved.toolName)
        assertEquals(128, saved.renderDistance)
        assertTrue(saved.forceUseHeldMaterial)
        assertEquals("Box", saved.lastMode)
        // Point A is saved as the comma string without spaces.
        assertEquals("1,63,1", saved.lastPointA)
    }

    @Test
    fun typedPointsAndToolNameSurviveAScrollAndAListDialog() {
        retype("0,64,0", 0, "5,62,-3")
        retype("0,64,0", 0, "-4, 66 ,7")
        retype("Build-Helper-Tool", 0, "MyWand")
        // A scroll, and an add dialog that is opened and cancelled on the 清單 tab, must not lose
        // the unsaved field edits.
        Ui.screen.mouseScrolled(480.0, 270.0, 0.0, -1.0)
        Ui.click("清單")
        Ui.click("新增")
        // While the dialog is open two 取消 labels are drawn, and the second one closes the dialog.
        Ui.click("取消", 1)
        Ui.click("全域")
        Ui.click("儲存")
        assertEquals(listOf(BlockPos(5, 62, -3), BlockPos(-4, 66, 7)), TestHost.common.posAB.toList())
        assertEquals("MyWand", TestHost.common.configure.config.toolName)
        assertEquals("MyWand", Ui.saved().toolName)
    }

    @Test
    fun cancelEscapeAndABadPointDropTheEdits() {
        // Two toggles are changed and then dropped with 取消, so forceUseHeldMaterial and toolName
        // keep their start values.
        Ui.click("Always Use Held Block")
        Ui.click("使用手上工具")
        assertTrue("Stone" in Ui.texts())
        Ui.click("取消")
        assertTrue(Ui.screen is ModeSelectionScreen)
        assertFalse(TestHost.common.configure.config.forceUseHeldMaterial)
        assertEquals("Build-Helper-Tool", TestHost.common.configure.config.toolName)

        Ui.click("G")
        TestHost.press(GLFW.GLFW_KEY_J) // the selector opens only over the game or blueprint management
        assertTrue(Ui.screen is GUISetting)
        // A point with only two parts fails to parse: saving posts "Pos A has error." and keeps
        // the screen.
        retype("0,64,0", 0, "1,63")
        Ui.click("儲存")
        assertTrue(Ui.screen is GUISetting)
        assertEquals("Pos A has error.", TestHost.messages().last())
        retype("1,63", 0, "1,63,99999999999") // past Int
        Ui.click("儲存")
        assertTrue(Ui.screen is GUISetting)
        assertEquals("Pos A has error.", TestHost.messages().last())
        // Escape leaves without saving, so both corners stay null.
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(Ui.screen is ModeSelectionScreen)
        assertEquals(listOf(null, null), TestHost.common.posAB.toList())
    }

    @Test
    fun blockTabTogglesAndCyclesAreSaved() {
        Ui.click("方塊")
        Ui.click("Use Block Breaking Whitelist")
        Ui.click("Clear Learned Blocks on Save")
        Ui.click(">", 0) // facing EAST -> DOWN (wraps)
        Ui.click("<", 1) // slab mode
        assertTrue(Ui.texts().containsAll(listOf("DOWN", "ON")))
        Ui.click("儲存")
        val block = Ui.saved().configAboutBlock!!
        assertTrue(block.whiteListEnable)
        assertEquals(Direction.DOWN, block.blockFacing)
        // One click on Clear Learned Blocks on Save is expected to save
        // autoSneakClearLearnedOnSave as false.
        assertFalse(Ui.saved().autoSneakClearLearnedOnSave)
    }

    @Test
    fun listsTabAddsEditsRemovesAndClearsEntriesWithTheDropdown() {
        Ui.click("清單")
        Ui.click("新增")
        // 新增 on the 清單 tab opens a dialog titled 新增 黑名單.
        assertTrue("新增 黑名單" in Ui.texts())
        // Part of an id lists matching ids, and clicking one fills it in before 確認 adds it.
        Ui.type("cobbl")
        Ui.click("minecraft:cobblestone")
        Ui.click("確認")
        Ui.click("新增")
        Ui.type("minecraft:dirt")
        // Enter confirms the same way, and the count line then reads 2.
        Ui.key(GLFW.GLFW_KEY_ENTER)
        assertTrue(Ui.texts().containsAll(listOf("minecraft:cobblestone", "minecraft:dirt", "項目數量: 2")))

        Ui.click("minecraft:dirt")
        Ui.click("編輯")
        Ui.key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL)
        Ui.type("minecraft:nope")
        // An unknown id shows an error text and Enter leaves the dialog open, so the field is
        // cleared and retyped.
        assertTrue("找不到這個方塊 ID" in Ui.texts())
        Ui.key(GLFW.GLFW_KEY_ENTER) // unknown id: stays open
        Ui.key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL)
        Ui.type("minecraft:sand")
        Ui.key(GLFW.GLFW_KEY_ENTER)
        Ui.click("minecraft:cobblestone")
        Ui.click("刪除")
        assertTrue("項目數量: 1" in Ui.texts())

        // The 白名單 list gets one entry that 清空 then removes, so it saves empty, while the first
        // list keeps only sand after the edit and the delete.
        Ui.click("白名單")
        Ui.click("新增")
        Ui.type("minecraft:ladder")
        Ui.key(GLFW.GLFW_KEY_ENTER)
        Ui.click("清空")
        assertTrue("目前沒有項目" in Ui.texts())
        Ui.click("儲存")
        assertEquals(setOf("minecraft:sand"), Ui.saved().configAboutBlock!!.blackList)
        assertEquals(emptySet<String>(), Ui.saved().configAboutBlock!!.whiteList)
    }
}
