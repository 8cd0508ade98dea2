/*
 * Exercises the mode selection screen opened with J: typing to search, category and sub-category
 * navigation, parameter buttons, arrow keys, the status drawer, the mode switch history and the
 * shortcut buttons. Before each test Ui.start builds a Fabric client at a 960x540 GUI size with
 * its own config directory and opens the selector; afterwards the window size is restored for
 * later tests. Clicks are aimed at the place where a label was drawn, and Ui.saved rereads
 * buildhelper.json, so the assertions check what was persisted and not only in-memory state.
 */
package me.flier268.buildhelper

import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.gui.BlueprintManagementScreen
import me.flier268.buildhelper.gui.GUISetting
import me.flier268.buildhelper.gui.ModeSelectionScreen
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class ModeSelectorScreenTest {
    /**
     * The current mode's enum value; it throws if no mode is set.
     */
    private val mode get() = TestHost.common.mode!!.mode

    @BeforeEach
    fun open() {
        Ui.start()
        TestHost.press(GLFW.GLFW_KEY_J)
    }

    @AfterEach
    fun close() = Ui.restoreWindow()

    private fun apply(category: String, row: String) {
        // Apply closes the screen, so the selector is reopened before each further choice, and
        // left alone when it is already open.
        if (TestHost.mc.screen == null) TestHost.press(GLFW.GLFW_KEY_J)
        Ui.click(category)
        Ui.click(row)
        Ui.click("Apply")
    }

    @Test
    fun jOpensTheSelectorWhereTypingSearchesAndApplySwitchesTheMode() {
        assertTrue(Ui.screen is ModeSelectionScreen)
        assertTrue(Ui.texts().containsAll(listOf("Basic", "Fill", "Current", "Type to search...", "Apply")))
        // Typed letters go to the search field: "box" is shown as the field text while the list
        // narrows to Box and drops Fill.
        listOf(GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_X).forEach { Ui.key(it) }
        val shown = Ui.texts()
        assertTrue("box" in shown && "Box" in shown && "Fill" !in shown, shown.toString())
        Ui.click("Box")
        Ui.click("Apply")
        assertNull(TestHost.mc.screen)
        assertEquals(EnumMode.Box, mode)
        // Only the prefix is compared, because the message goes on after the parenthesis.
        assertTrue(TestHost.messages().last().startsWith("Mode: Box ("), TestHost.messages().toString())
        assertEquals("Box", Ui.saved().lastMode)
    }

    @Test
    fun enterAndApplyDoNothingWhenTheSearchMatchesNoMode() {
        // Box is selected before the filter is typed; once nothing matches, Enter and Apply must
        // leave the mode at Fill and keep the screen open.
        Ui.click("Box")
        listOf(GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_Q).forEach { Ui.key(it) }
        assertTrue("No matching modes" in Ui.texts(), Ui.texts().toString())
        Ui.key(GLFW.GLFW_KEY_ENTER)
        Ui.click("Apply")
        assertTrue(Ui.screen is ModeSelectionScreen)
        assertEquals(EnumMode.Fill, mode)
    }

    @Test
    fun categoriesSubCategoriesParametersAndArrowKeysPickTheMode() {
        Ui.click("Concretize")
        Ui.click("Channel")
        assertTrue("Concrete Channel" in Ui.texts())
        // The numeric buttons choose width and then height, and together they select
        // ConcreteChannel2W3H.
        Ui.click("2") // width
        Ui.click("3") // height
        Ui.click("Apply")
        assertEquals(EnumMode.ConcreteChannel2W3H, mode)

        TestHost.press(GLFW.GLFW_KEY_J)
        Ui.key(GLFW.GLFW_KEY_LEFT) // Concretize -> Ladders
        // Down and then Enter picks and applies a Ladders row without clicking Apply; the test
        // expects SouthNorthLadder.
        Ui.key(GLFW.GLFW_KEY_DOWN)
        Ui.key(GLFW.GLFW_KEY_ENTER)
        assertEquals(EnumMode.SouthNorthLadder, mode)
    }

    @Test
    fun statusDrawerOpensWithItsButtonOrKeyAndIsRemembered() {
        // The drawer starts collapsed, and each open or close is written to the file at once as
        // lastStatusDrawerCollapsed.
        assertFalse("Current Status" in Ui.texts())
        Ui.click(">")
        assertTrue(Ui.texts().containsAll(listOf("Current Status", "Point A", "Firefighter")))
        assertFalse(Ui.saved().lastStatusDrawerCollapsed)
        Ui.key(GLFW.GLFW_KEY_GRAVE_ACCENT)
        assertFalse("Current Status" in Ui.texts())
        assertTrue(Ui.saved().lastStatusDrawerCollapsed)
    }

    @Test
    fun historyRowsRestorePinAndDeleteAndOpenTheirDialog() {
        apply("Basic", "Box")
        apply("Shapes", "Sphere")
        TestHost.press(GLFW.GLFW_KEY_J)
        Ui.click(">")
        // History rows are drawn as the mode name, two spaces and a stamp of the form dd-dd dd:dd;
        // the regex selects only those texts.
        val rows = { Ui.texts().filter { it.matches(Regex(".+  \\d\\d-\\d\\d \\d\\d:\\d\\d")) } }
        // After switching Fill to Box to Sphere, the history lists the modes that were left,
        // newest first.
        assertEquals(listOf("Box", "Fill"), rows().map { it.substringBefore("  ") })

        // R on the first row restores Box, and leaving Sphere pushes Sphere to the top of the
        // history.
        Ui.click("R") // newest row: Box
        assertEquals(EnumMode.Box, mode)
        assertEquals("Mode state restored", TestHost.messages().last())
        assertEquals(listOf("Sphere", "Box", "Fill"), rows().map { it.substringBefore("  ") })

        // The third star (index 2) pins the Fill row, which then sorts first.
        Ui.click("☆", 2)
        assertEquals(1, Ui.texts().count { it == "★" })
        assertEquals("Fill", rows().first().substringBefore("  ")) // pinned first
        // After pinning, the rows are Fill, Sphere, Box, so the second × removes Sphere.
        Ui.click("×", 1)
        assertEquals(listOf("Fill", "Box"), rows().map { it.substringBefore("  ") })

        // Clicking the text of a row opens its dialog, and Escape closes it without changes.
        Ui.click(rows()[1])
        assertTrue(Ui.texts().containsAll(listOf("History Entry", "Restore", "Pin", "Delete", "Time")))
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        assertFalse("History Entry" in Ui.texts())
        Ui.click(rows()[1])
        // Pin turns the button label to Unpin; Delete then removes Box, and the saved history
        // drops to one entry.
        Ui.click("Pin")
        assertTrue("Unpin" in Ui.texts())
        Ui.click("Delete")
        assertEquals(listOf("Fill"), rows().map { it.substringBefore("  ") })
        assertEquals(1, Ui.saved().modeSwitchHistory!!.size)
    }

    @Test
    fun aClickLowOnAHistoryRowActsOnThatRow() {
        apply("Basic", "Box")
        apply("Shapes", "Sphere")
        TestHost.press(GLFW.GLFW_KEY_J)
        Ui.click(">")
        val box = Ui.draw().texts.first { it.text().startsWith("Box  ") }
        // The click lands 11 units below the row's text origin, lower than Ui.click aims (4),
        // which checks that the whole drawn row height selects that row.
        Ui.clickAt(box.x() + 1.0, box.y() + 11.0) // still inside the drawn row
        Ui.click("Delete")
        assertEquals(listOf("Fill"), Ui.saved().modeSwitchHistory!!.map { it.snapshot!!.modeName })
    }

    @Test
    fun shortcutsOpenSettingsAndBlueprintsAndSwitchTheHelpers() {
        // Hovering the G button shows a tooltip that contains Open Settings.
        assertTrue("Open Settings" in Ui.hover("G"))
        // F and ? each toggle a helper and report it in chat, while the selector stays open.
        Ui.click("F")
        assertTrue(TestHost.common.configure.config.firefighterEnable)
        assertEquals("Firefighter: On", TestHost.messages().last())
        Ui.click("?")
        assertEquals("Lava Hater: On", TestHost.messages().last())
        assertTrue(Ui.screen is ModeSelectionScreen)

        Ui.click("G")
        assertTrue(Ui.screen is GUISetting)
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        Ui.click("B")
        assertTrue(Ui.screen is BlueprintManagementScreen)
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(Ui.screen is ModeSelectionScreen)

        // L closes the selector and posts a message whose prefix is checked.
        Ui.click("L")
        assertNull(TestHost.mc.screen)
        assertTrue(TestHost.messages().last().startsWith("暫時清岩漿源已啟動"), TestHost.messages().last())
    }
}
