/*
 * Drives the blueprint management, mode selection and material list screens through the shared
 * test host, and checks what they show, which files they leave in a temporary blueprint directory
 * and what they save. The singleton BlueprintManager is shared by all tests. setUp points it at a
 * fresh directory holding two saved blueprints and clears any active one, and tearDown puts the
 * previous directory and window back, so files never leak between tests. Screens are driven
 * through Ui (clicks by label, typing, keys, drawn texts). Raw key presses, ticks, chat messages
 * and the player go through TestHost.
 */
package me.flier268.buildhelper

import java.nio.file.Files
import java.nio.file.Path
import me.flier268.buildhelper.blueprint.Blueprint
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.gui.BlueprintManagementScreen
import me.flier268.buildhelper.gui.BlueprintMaterialListScreen
import me.flier268.buildhelper.gui.ModeSelectionScreen
import me.flier268.buildhelper.utils.StaticString
import net.minecraft.client.main.Main
import net.minecraft.core.BlockPos
import net.minecraft.core.Vec3i
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class BlueprintScreensTest {
    /**
     * A singleton, so its directory and active blueprint are global state that setUp and tearDown
     * must reset around every test.
     */
    private val manager = BlueprintManager.getInstance()
    private lateinit var dir: Path
    /**
     * The manager's directory from before the test, kept so tearDown can put it back; it may
     * itself be null.
     */
    private var previousDir: Path? = null

    /**
     * Sorted file names of the blueprint directory; use closes the stream Files.list opens.
     * Sorting makes expectations order-free, e.g. after renaming house the list is tower.schem
     * then villa.schem.
     */
    private fun files() = Files.list(dir).use { s -> s.map { it.fileName.toString() }.sorted().toList() }

    /** house: 3 stone and 1 dirt; tower: 2 cobblestone. */
    @BeforeEach
    fun setUp() {
        Ui.start()
        dir = Files.createTempDirectory("blueprints")
        previousDir = manager.blueprintDirectory
        manager.blueprintDirectory = dir
        // Nothing is active when a test starts, whatever an earlier test loaded.
        manager.setActiveBlueprint(null)
        val house = Blueprint("house", Vec3i(2, 2, 2), BlockPos.ZERO)
        // house gets 4 blocks in a 2x2x2 box: 3 stone here plus 1 dirt below, which the screens
        // report as 4 blocks of 2 kinds.
        listOf(BlockPos(0, 0, 0), BlockPos(1, 0, 0), BlockPos(0, 0, 1)).forEach { house.setBlock(it, Blocks.STONE.defaultBlockState()) }
        house.setBlock(BlockPos(0, 1, 0), Blocks.DIRT.defaultBlockState())
        val tower = Blueprint("tower", Vec3i(1, 2, 1), BlockPos.ZERO)
        listOf(BlockPos(0, 0, 0), BlockPos(0, 1, 0)).forEach { tower.setBlock(it, Blocks.COBBLESTONE.defaultBlockState()) }
        // Saved under explicit file names, which are what the screens list; house.schem is the
        // entry selected when management opens.
        manager.saveBlueprint(house, "house.schem")
        manager.saveBlueprint(tower, "tower.schem")
    }

    @AfterEach
    fun tearDown() {
        manager.setActiveBlueprint(null)
        // Restores the earlier directory even if it was null.
        manager.blueprintDirectory = previousDir
        Ui.restoreWindow()
    }

    /**
     * Opens management through its key mapping; one tick runs so the pressed mapping is processed
     * before the test inspects the screen.
     */
    private fun openWithKey() {
        Main.mapping(StaticString.keyBindingBlueprintManagement()).press() // unbound: found by the name the mod gives it
        TestHost.ticks(1)
    }

    @Test
    fun itsKeyStopsTheModListsTheFilesAndJOpensTheSelectorOverIt() {
        // H first turns the mod on, so opening management can be seen to stop it: enable ends
        // false and the stop message is the last one.
        TestHost.press(GLFW.GLFW_KEY_H)
        openWithKey()
        assertTrue(Ui.screen is BlueprintManagementScreen)
        assertFalse(TestHost.common.configure.config.enable)
        assertEquals("Build Helper Stopped", TestHost.messages().last())
        // 方塊數量: 4 is house's count from setUp, three stone plus one dirt.
        assertTrue(Ui.texts().containsAll(listOf("Blueprint Management", "house.schem", "tower.schem", "檔名: house.schem", "方塊數量: 4")))
        Ui.click("tower.schem")
        assertTrue("檔名: tower.schem" in Ui.texts())
        // Up moves the selection back from tower to house, so the details follow keyboard
        // navigation as well as clicks.
        Ui.key(265) // Up
        assertTrue("檔名: house.schem" in Ui.texts())

        // Kept so an identity check can prove Escape from the selector returns to this same screen
        // instance, not a new one.
        val management = Ui.screen
        TestHost.press(GLFW.GLFW_KEY_J)
        assertTrue(Ui.screen is ModeSelectionScreen)
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        assertTrue(Ui.screen === management)
    }

    @Test
    fun loadActivatesTheBlueprintInFrontOfThePlayerAndSwitchesToBuild() {
        openWithKey()
        Ui.click("載入並啟用")
        assertEquals("house", manager.getActiveBlueprint()!!.name)
        assertEquals(BlockPos(0, 64, 2), manager.getPlacementPosition()) // yaw 0 faces south
        assertEquals(EnumMode.BlueprintBuild, TestHost.common.mode!!.mode)
        assertTrue("已加載並啟用藍圖: house.schem" in TestHost.messages())
        assertTrue(Ui.texts().containsAll(listOf("狀態: 已啟用", "重新載入", "目前啟用: house  位置: 0, 64, 2  可移動")))
        // The last blueprint name is written to the saved settings, not only held by the manager.
        assertEquals("house", Ui.saved().lastBlueprintName)

        TestHost.player.setPos(5.5, 64.0, 0.5)
        Ui.click("搬到玩家面前")
        // Same offset as on load: the player's block (5, 64, 0) plus two to the south gives (5,
        // 64, 2), just as (0, 64, 0) gave (0, 64, 2).
        assertEquals(BlockPos(5, 64, 2), manager.getPlacementPosition())
    }

    @Test
    fun renameBoxFollowsTheDialogWhenTheWindowShrinks() {
        openWithKey()
        // The dialog is opened first, so the resize tests laying out an already open dialog again.
        Ui.click("重新命名")
        Ui.restoreWindow()
        Ui.screen.resize(427, 240)
        val label = Ui.draw().texts.first { it.text() == "原檔名: house.schem" }
        // The name also appears in the list behind the dialog, so the last drawn copy is taken as
        // the text box.
        val box = Ui.draw().texts.last { it.text() == "house.schem" }
        val confirm = Ui.draw().texts.first { it.text() == "確認" }
        // The box must fall inside the rectangle spanned by the label's and the confirm button's
        // positions; the message prints all three on failure.
        assertTrue(box.x() in label.x()..confirm.x() && box.y() in label.y()..confirm.y(), "$label $box $confirm")
    }

    @Test
    fun renameTrashRestoreAndDeleteForeverMoveTheFiles() {
        openWithKey()
        Ui.click("重新命名")
        assertTrue("原檔名: house.schem" in Ui.texts())
        Ui.type("villa") // the whole old name is selected
        Ui.key(257)
        // The extension is kept, so typing villa yields villa.schem.
        assertEquals(listOf("tower.schem", "villa.schem"), files())

        Ui.click("villa.schem")
        Ui.click("移到垃圾桶")
        // Trashing renames rather than deletes: the file gains an extra middle part and a
        // .disabled suffix and sorts after tower.schem, hence index 1.
        assertTrue(files()[1].matches(Regex("villa\\..+\\.disabled")), files().toString())
        Ui.click("垃圾桶")
        assertTrue("可還原或永久刪除" in Ui.texts())
        Ui.click("還原")
        // Restore brings back the exact name, so the list matches the one right after the rename.
        assertEquals(listOf("tower.schem", "villa.schem"), files())
        assertTrue("Trash is empty" in Ui.texts())

        Ui.click("藍圖")
        Ui.click("tower.schem")
        Ui.click("移到垃圾桶")
        Ui.click("垃圾桶")
        Ui.click("永久刪除")
        // Permanent delete removes the trashed file, leaving only villa.schem.
        assertEquals(listOf("villa.schem"), files())
    }

    @Test
    fun settingsTabTogglesAndSubstitutionRulesAreSaved() {
        openWithKey()
        Ui.click("設定")
        // A single click saves the toggle as false.
        Ui.click("Auto-Clean Mismatched Blocks")
        assertFalse(Ui.saved().autoCleanBlueprintMismatches)

        Ui.click("新增")
        Ui.type("minecraft:stone")
        Ui.key(258) // Tab: to the replacement field
        Ui.type("cobbl")
        // The typed prefix brings up matching block ids, and clicking one fills the field.
        Ui.click("minecraft:cobblestone")
        Ui.click("確認")
        assertTrue("minecraft:stone -> minecraft:cobblestone" in Ui.texts())

        Ui.click("minecraft:stone -> minecraft:cobblestone")
        Ui.click("編輯")
        Ui.key(258)
        // Ctrl+A selects the replacement field's text so the typed id replaces it instead of being
        // appended.
        Ui.key(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL)
        Ui.type("minecraft:dirt")
        Ui.key(257)
        // single() also proves the edit replaced the rule instead of adding a second one.
        val rule = Ui.saved().blueprintBlockSubstitutionRules!!.single()
        assertEquals("minecraft:stone" to "minecraft:dirt", rule.targetBlockId to rule.replacementBlockId)

        // Delete acts on the rule still selected from the edit.
        Ui.click("刪除")
        assertTrue(Ui.saved().blueprintBlockSubstitutionRules!!.isEmpty())
        assertTrue("尚未設定替代規則" in Ui.texts())
    }

    @Test
    fun choosingBuildWithoutABlueprintPromptsForOne() {
        // With no blueprint active, applying Build Blueprint both sets the mode and opens
        // management to pick one; Escape then leaves no screen, not the selector.
        TestHost.press(GLFW.GLFW_KEY_J)
        Ui.click("Blueprint")
        Ui.click("Build Blueprint")
        Ui.click("Apply")
        assertEquals(EnumMode.BlueprintBuild, TestHost.common.mode!!.mode)
        assertTrue(Ui.screen is BlueprintManagementScreen)
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        assertNull(TestHost.mc.screen)
    }

    @Test
    fun materialListCountsRowsAndReplacesABlockInTheFile() {
        openWithKey()
        Ui.click("建材清單")
        assertTrue(Ui.screen is BlueprintMaterialListScreen)
        // 共 4 個方塊，2 種建材 is 4 blocks of 2 kinds; Stone's row shows 3, and Stone is selected first.
        assertTrue(Ui.texts().containsAll(listOf("house.schem 建材清單", "共 4 個方塊，2 種建材", "Stone", "3", "選取建材: Stone")))
        Ui.key(GLFW.GLFW_KEY_DOWN)
        assertTrue("選取建材: Dirt" in Ui.texts())
        Ui.click("Stone")
        Ui.click("替換這個建材")
        assertTrue(Ui.texts().containsAll(listOf("替換建材", "minecraft:stone")))
        // Escape closes only the replace dialog and leaves the material list open.
        Ui.key(GLFW.GLFW_KEY_ESCAPE)
        assertFalse("替換建材" in Ui.texts())

        Ui.click("替換這個建材")
        Ui.type("minecraft:oak_planks")
        Ui.key(GLFW.GLFW_KEY_ENTER)
        assertTrue(Ui.texts().containsAll(listOf("Oak Planks", "選取建材: Oak Planks")), Ui.texts().toString())
        // The blueprint is reread through previewBlueprint to show that all 3 stone blocks were
        // rewritten in the file, not only in the list.
        assertEquals(3, manager.previewBlueprint("house.schem")!!.getAllBlocks().values.count { it!!.block == Blocks.OAK_PLANKS })

        Ui.click("×")
        assertTrue(Ui.screen is BlueprintManagementScreen)
    }
}
