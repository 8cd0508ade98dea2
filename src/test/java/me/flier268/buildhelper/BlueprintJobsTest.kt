/*
 * End-to-end tests drive the blueprint features through TestHost, saving and loading schematic
 * files through the BlueprintManager singleton. A test switches modes, presses keys and runs
 * ticks, then checks the level, the inventory, chat messages and the files in the blueprint
 * folder. The helpers wrap the recurring steps: save writes a Blueprint straight to disk, activate
 * loads it and places it near the player, give fills main-inventory slots, and runUntilOff ticks
 * until the mod turns itself off. Every test that touches the player or level calls TestHost.start
 * first. The rotate and mirror tests work on Blueprint objects alone, using two locally built
 * blocks for the FACING and FACING_HOPPER properties.
 */
package me.flier268.buildhelper

import java.awt.event.KeyEvent
import java.nio.file.Files
import me.flier268.buildhelper.blueprint.Blueprint
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.blueprint.SchematicIO
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.modes.ModeMap
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Vec3i
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtIo
import net.minecraft.resources.Identifier
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.AttachFace
import net.minecraft.world.level.block.state.properties.BlockStateProperties as P
import net.minecraft.world.level.block.state.properties.ComparatorMode
import net.minecraft.world.level.block.state.properties.Half
import net.minecraft.world.level.block.state.properties.Property
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import vazkii.botania.common.component.BotaniaDataComponents
import vazkii.botania.common.item.BotaniaItems

class BlueprintJobsTest {
    /**
     * This is a getter, not a stored value, so each use reads the singleton again, including after
     * a later TestHost.start.
     */
    private val manager get() = BlueprintManager.getInstance()
    /**
     * The !! makes a missing folder fail the test at once with a NullPointerException.
     */
    private val dir get() = manager.blueprintDirectory!!

    /**
     * first throws NoSuchElementException if no mode in ModeMap reports the requested EnumMode.
     */
    private fun mode(mode: EnumMode) = TestHost.common.setMode(ModeMap.getInstance().modes.first { it.mode == mode })

    private fun save(name: String, size: Vec3i, vararg cells: Pair<BlockPos, BlockState>) {
        val blueprint = Blueprint(name, size, BlockPos.ZERO)
        cells.forEach { (pos, state) -> blueprint.setBlock(pos, state) }
        // The file is always named after the blueprint plus .schem, which is the name activate and
        // the file checks use.
        assertTrue(manager.saveBlueprint(blueprint, "$name.schem"))
    }

    /** What the management screen's "load" button does, with the player facing north. */
    private fun activate(file: String): BlockPos {
        // The yaw is set before movePlacementNearPlayer runs, so the placement it picks can be
        // repeated; in the turned test the anchor lands at (0, 64, -2).
        TestHost.player.yRot = 180f
        manager.setActiveBlueprint(manager.loadBlueprint(file))
        manager.movePlacementNearPlayer(TestHost.player)
        mode(EnumMode.BlueprintBuild)
        // Every later world check adds blueprint-relative offsets to this anchor.
        return manager.getPlacementPosition()!!
    }

    /**
     * Stacks start at slot 9, the first main-inventory slot, so the hotbar is untouched; give(A to
     * 4, B to 4) puts A in slot 9 and B in slot 10.
     */
    private fun give(vararg stacks: Pair<Item, Int>) =
        stacks.forEachIndexed { i, (item, n) -> TestHost.player.inventory.setItem(9 + i, ItemStack(item, n)) }

    /**
     * Indexes 0 to 40 cover the hotbar, main inventory, armour and off hand, so a stack the build
     * moved into the hand is still counted.
     */
    private fun count(item: Item) =
        (0 until 41).sumOf { TestHost.player.inventory.getItem(it).let { s -> if (s.item == item) s.count else 0 } }

    /**
     * Pressing H is expected to set config.enable; the loop then ticks until the mod clears it.
     */
    private fun runUntilOff(max: Int = 300) {
        TestHost.press(GLFW.GLFW_KEY_H)
        var n = 0
        // n++ compares before it increments, so with max 300 at most 300 ticks run and a build
        // that never finishes ends in failed assertions rather than a hang.
        while (TestHost.common.configure.config.enable && n++ < max) TestHost.ticks(1)
    }

    private fun state(pos: BlockPos) = TestHost.level.getBlockState(pos)

    /** Blocks the stand-in does not register: one facing any of the six ways, and a hopper. */
    private val facingBlock = object : Block(Properties.of()) {
        override fun createBlockStateDefinition(builder: MutableList<Property<*>>) { builder.add(P.FACING) }
    }
    private val hopper = object : Block(Properties.of()) {
        // FACING_HOPPER has no UP value, so the later quarter turn about Z cannot point the hopper
        // upward.
        override fun createBlockStateDefinition(builder: MutableList<Property<*>>) { builder.add(P.FACING_HOPPER) }
    }

    @Test
    fun saveModeWritesTheBoxAndLoadingGivesItBack() {
        TestHost.start()
        val level = TestHost.level
        val stairs = Blocks.OAK_STAIRS.defaultBlockState().setValue(P.HORIZONTAL_FACING, Direction.EAST).setValue(P.HALF, Half.TOP)
        val repeater = Blocks.REPEATER.defaultBlockState().setValue(P.DELAY, 3)
        level.setBlock(BlockPos(3, 64, 0), stairs)
        level.setBlock(BlockPos(3, 64, 1), repeater)
        level.setBlock(BlockPos(4, 64, 1), Blocks.CHEST.defaultBlockState())
        (level.getBlockEntity(BlockPos(4, 64, 1)) as ChestBlockEntity).setItem(0, ItemStack(Items.DIRT, 5))
        level.setBlock(BlockPos(5, 64, 2), Blocks.OAK_PLANKS.defaultBlockState())
        // The corners are (3, 63, 0) and (5, 64, 2), one layer below the placed blocks, so the box
        // is 3 by 2 by 3.
        TestHost.clickWithTool(BlockPos(3, 63, 0))
        TestHost.clickWithTool(BlockPos(5, 64, 2))
        mode(EnumMode.BlueprintSave)
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(2)

        // The last message carrying the save prefix holds the file name, which removePrefix leaves
        // behind.
        val file = TestHost.messages().last { it.startsWith("藍圖已成功保存: ") }.removePrefix("藍圖已成功保存: ")
        // The default name changes on every run, so only its pattern of digits is checked.
        assertTrue(file.matches(Regex("blueprint_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.schem")))
        // The folder is taken from the game directory of the client the manager first met in this JVM.
        assertEquals(listOf("config", "buildhelper", "blueprints"), dir.toList().takeLast(3).map { it.toString() })
        // After two ticks, saving has switched the mod back off by itself.
        assertFalse(TestHost.common.configure.config.enable)
        assertTrue(Files.exists(dir.resolve(file)))
        val loaded = manager.loadBlueprint(file)!!
        // Size is x 3..5, y 63..64 and z 0..2, which gives 3, 2 and 3.
        assertEquals(Vec3i(3, 2, 3), loaded.size)
        // The count of 13 is the nine cells of the lower layer, which the (2, 0, 2) check shows
        // are stone, plus the four blocks set at y 64; the five air cells are not counted.
        assertEquals(13, loaded.blockCount)
        // Blueprint (0, 1, 0) is world (3, 64, 0) minus the corner (3, 63, 0).
        assertEquals(stairs, loaded.getBlock(BlockPos(0, 1, 0)))
        assertEquals(repeater, loaded.getBlock(BlockPos(0, 1, 1)))
        assertEquals(Blocks.STONE.defaultBlockState(), loaded.getBlock(BlockPos(2, 0, 2)))
        assertEquals(Items.OAK_STAIRS, loaded.getBlockItem(BlockPos(0, 1, 0)))
        assertEquals(Items.CHEST, loaded.getBlockItem(BlockPos(1, 1, 1)))
        // getStringOr returns an empty string for a missing id, so a lost chest entry fails here
        // as a plain mismatch.
        assertEquals("minecraft:dirt", loaded.getBlockEntity(BlockPos(1, 1, 1))!!.getListOrEmpty("Items").getCompoundOrEmpty(0).getStringOr("id", ""))
        // A repeater is placed with delay 1, so delay 3 takes two use clicks; only the repeater
        // has an entry, meaning the stairs and chest need no clicks.
        assertEquals(mapOf<String?, Int?>("minecraft:repeater[delay=3,powered=關,facing=north]" to 2), loaded.blockStateClickCounts)
    }

    @Test
    fun loadMoveRotateAndMirrorByKeysThenTheTurnedBlueprintIsBuilt() {
        TestHost.start()
        val eastStairs = Blocks.OAK_STAIRS.defaultBlockState().setValue(P.HORIZONTAL_FACING, Direction.EAST)
        save("turned", Vec3i(3, 1, 2), BlockPos(0, 0, 0) to eastStairs, BlockPos(2, 0, 1) to Blocks.OAK_PLANKS.defaultBlockState())
        assertEquals(BlockPos(0, 64, -2), activate("turned.schem"))
        assertEquals(EnumMode.BlueprintBuild, TestHost.common.mode!!.mode)

        TestHost.player.inventory.selectedSlot = 8
        TestHost.withKeys(KeyEvent.VK_SHIFT) { TestHost.scroll(1.0) }
        // A positive xRot tilts the view downward before the second scroll.
        TestHost.player.xRot = 60f
        TestHost.withKeys(KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL) { TestHost.scroll(1.0) }
        TestHost.press(GLFW.GLFW_KEY_M)
        val anchor = manager.getPlacementPosition()!!
        // The anchor has moved one block toward -z, and x and z have swapped sizes, 3 by 2
        // becoming 2 by 3, as a quarter turn about Y gives.
        assertEquals(BlockPos(0, 64, -3), anchor)
        assertEquals(Vec3i(2, 1, 3), manager.getActiveBlueprint()!!.size)

        give(Items.OAK_STAIRS to 4, Items.OAK_PLANKS to 4)
        runUntilOff()
        // The saved cells (0, 0, 0) and (2, 0, 1) are found at (0, 0, 0) and (1, 0, 2), as though
        // x and z had traded places, with the stairs now facing south.
        assertEquals(eastStairs.setValue(P.HORIZONTAL_FACING, Direction.SOUTH), state(anchor))
        assertEquals(Blocks.OAK_PLANKS, state(anchor.offset(1, 0, 2)).block)
        assertEquals("藍圖建造完成！", TestHost.messages().last())

        // containsAll searches the whole chat history, so the move and rotate messages from before
        // the build count as well.
        TestHost.withKeys(KeyEvent.VK_SHIFT) { TestHost.press(GLFW.GLFW_KEY_M) }
        TestHost.withKeys(KeyEvent.VK_CONTROL) { TestHost.press(GLFW.GLFW_KEY_M) }
        val msgs = TestHost.messages()
        assertTrue(msgs.containsAll(listOf("藍圖已向前平移 1 格", "藍圖已繞 Y 軸旋轉 90 度（當前: X=0, Y=90, Z=0）",
            "藍圖已 X 軸鏡像", "藍圖已 Y 軸鏡像", "藍圖已 Z 軸鏡像")))
        val blueprint = manager.getActiveBlueprint()!!
        // All three mirror flags are set after the three M presses with different modifiers.
        assertTrue(blueprint.isMirrorX && blueprint.isMirrorY && blueprint.isMirrorZ)
        // The stairs were saved with the default bottom half; after the Y mirror they read as top,
        // and the Z mirror has moved them from z 0 to z 2.
        assertEquals(Half.TOP, blueprint.getBlock(BlockPos(0, 0, 2))!!.getValue(P.HALF))
    }

    @Test
    fun renameReplaceTrashRestoreAndDeleteWorkOnTheFiles() {
        TestHost.start()
        save("house", Vec3i(2, 1, 1), BlockPos(0, 0, 0) to Blocks.OAK_PLANKS.defaultBlockState(),
            BlockPos(1, 0, 0) to Blocks.STONE.defaultBlockState())
        activate("house.schem")

        // The next asserts check separately that renaming updates the file on disk, the active
        // blueprint and the name stored inside the file.
        assertTrue(manager.renameBlueprint("house.schem", "villa.schem"))
        assertFalse(Files.exists(dir.resolve("house.schem")))
        assertEquals("villa", manager.getActiveBlueprint()!!.name)
        assertEquals("villa", SchematicIO.load(dir.resolve("villa.schem"))!!.name)

        // Blocks are picked by registry id string, and the active blueprint is refreshed too, so
        // its block item becomes cobblestone.
        assertTrue(manager.replaceBlocksInBlueprint("villa.schem", "minecraft:oak_planks", Blocks.COBBLESTONE.defaultBlockState()))
        assertEquals(Blocks.COBBLESTONE, SchematicIO.load(dir.resolve("villa.schem"))!!.getBlock(BlockPos.ZERO)!!.block)
        assertEquals(Items.COBBLESTONE, manager.getActiveBlueprint()!!.getBlockItem(BlockPos.ZERO))

        assertTrue(manager.moveBlueprintToTrash("villa.schem"))
        // Trashing the file of the active blueprint clears the active blueprint.
        assertNull(manager.getActiveBlueprint())
        // single throws if no trashed entry, or more than one, starts with villa.
        val trashed = manager.listTrashedBlueprintNames().single { it.startsWith("villa.") }
        assertFalse(Files.exists(dir.resolve("villa.schem")))
        assertTrue(manager.restoreBlueprintFromTrash(trashed))
        assertTrue(Files.exists(dir.resolve("villa.schem")))

        assertTrue(manager.moveBlueprintToTrash("villa.schem"))
        val again = manager.listTrashedBlueprintNames().single { it.startsWith("villa.") }
        assertTrue(manager.deleteBlueprintFromTrash(again))
        // Files.list looks only at the top level of the folder.
        assertFalse(Files.list(dir).anyMatch { it.fileName.toString().startsWith("villa") })
    }

    @Test
    fun buildPlacesEveryBlockInItsStateWithSupportsClicksAndClearing() {
        TestHost.start()
        val hf = P.HORIZONTAL_FACING
        val cells = mapOf(
            BlockPos(0, 0, 0) to Blocks.OAK_STAIRS.defaultBlockState().setValue(hf, Direction.EAST).setValue(P.HALF, Half.TOP),
            BlockPos(1, 0, 0) to Blocks.OAK_PLANKS.defaultBlockState(),
            BlockPos(2, 0, 0) to Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(hf, Direction.WEST).setValue(P.HALF, Half.TOP),
            BlockPos(3, 0, 0) to Blocks.OAK_PLANKS.defaultBlockState(),
            BlockPos(0, 0, 1) to Blocks.REPEATER.defaultBlockState().setValue(hf, Direction.SOUTH).setValue(P.DELAY, 3),
            BlockPos(1, 0, 1) to Blocks.COMPARATOR.defaultBlockState().setValue(P.MODE_COMPARATOR, ComparatorMode.SUBTRACT),
            BlockPos(2, 0, 1) to Blocks.NOTE_BLOCK.defaultBlockState().setValue(P.NOTE, 5),
            BlockPos(3, 0, 1) to Blocks.LEVER.defaultBlockState().setValue(P.ATTACH_FACE, AttachFace.FLOOR).setValue(P.POWERED, true),
            BlockPos(1, 2, 0) to Blocks.OAK_PLANKS.defaultBlockState(),
        )
        save("machine", Vec3i(4, 3, 2), *cells.toList().toTypedArray())
        val anchor = activate("machine.schem")
        // This wrong block where the blueprint wants planks must be replaced during the build.
        TestHost.level.setBlock(anchor.offset(3, 0, 0), Blocks.STONE.defaultBlockState())
        // This cell is empty in the blueprint, so the build has to clear the cobblestone.
        TestHost.level.setBlock(anchor.offset(2, 1, 1), Blocks.COBBLESTONE.defaultBlockState())
        give(Items.OAK_STAIRS to 4, Items.OAK_PLANKS to 4, Items.OAK_TRAPDOOR to 4, Items.REPEATER to 4,
            Items.COMPARATOR to 4, Items.NOTE_BLOCK to 4, Items.LEVER to 4, Items.DIRT to 4)

        // No hotbar stack is given; every block has to be fetched from slots 9 to 16 into the
        // hand.
        runUntilOff()
        cells.forEach { (pos, target) -> assertEquals(target, state(anchor.offset(pos)), "at $pos") }
        assertTrue(state(anchor.offset(2, 1, 1)).isAir)
        // (1, 1, 0) lies under the plank at (1, 2, 0), which has nothing below it, so a support
        // goes there and is taken down again.
        assertTrue(state(anchor.offset(1, 1, 0)).isAir)
        // Three of the four planks are used, at (1, 0, 0), (3, 0, 0) and (1, 2, 0).
        assertEquals(1, count(Items.OAK_PLANKS))
        // One dirt is used for the support, and breaking it does not return it.
        assertEquals(3, count(Items.DIRT))
        val msgs = TestHost.messages()
        // Both support messages name the exact position, showing the support went up and came down
        // at (1, 1, 0).
        assertTrue(msgs.contains("已放置臨時支撐方塊於: ${anchor.offset(1, 1, 0)}"))
        assertTrue(msgs.contains("拆除臨時支撐方塊: ${anchor.offset(1, 1, 0)}"))
        assertEquals("藍圖建造完成！", msgs.last())
    }

    @Test
    fun settingsTogglesKeepSurplusAndSubstitutionRulesLetOtherBlocksStandIn() {
        TestHost.start()
        // What the SETTINGS tab's toggles and rule dialog write into the configuration.
        val config = TestHost.common.configure.config
        // With surplus clearing off, blocks in cells the blueprint leaves empty are kept.
        config.autoClearBlueprintSurplusBlocks = false
        config.autoCleanBlueprintMismatches = false
        // The rule lets cobblestone stand in wherever the blueprint asks for stone.
        config.blueprintBlockSubstitutionRules!!.add(ConfigureHelper.BlockSubstitutionRule("minecraft:stone", "minecraft:cobblestone"))
        save("wall", Vec3i(2, 1, 1), BlockPos(0, 0, 0) to Blocks.STONE.defaultBlockState())
        val anchor = activate("wall.schem")
        TestHost.level.setBlock(anchor.east(), Blocks.OAK_PLANKS.defaultBlockState())
        TestHost.player.inventory.setItem(0, ItemStack.EMPTY)
        give(Items.COBBLESTONE to 2)

        runUntilOff()
        // The stone cell is built from cobblestone through the rule.
        assertEquals(Blocks.COBBLESTONE, state(anchor).block)
        // The planks in the empty (1, 0, 0) cell survive because surplus clearing is off.
        assertEquals(Blocks.OAK_PLANKS, state(anchor.east()).block)
        assertEquals("藍圖建造完成！", TestHost.messages().last())
    }

    @Test
    fun previewOutlinesMatchingFloatingClickedAndMissingCellsInTheirColours() {
        TestHost.start("neoforge")
        val level = TestHost.level
        level.setBlock(BlockPos(4, 64, 0), Blocks.REPEATER.defaultBlockState().setValue(P.DELAY, 3))
        level.setBlock(BlockPos(3, 65, 1), Blocks.OAK_TRAPDOOR.defaultBlockState())
        level.setBlock(BlockPos(4, 65, 1), Blocks.OAK_PLANKS.defaultBlockState())
        TestHost.clickWithTool(BlockPos(3, 63, 0))
        TestHost.clickWithTool(BlockPos(4, 65, 1))
        mode(EnumMode.BlueprintSave)
        TestHost.press(GLFW.GLFW_KEY_H)
        val file = TestHost.messages().last { it.startsWith("藍圖已成功保存: ") }.removePrefix("藍圖已成功保存: ")
        activate(file)
        // Moving the placement down one block sets the blueprint against different world cells, so
        // the outlines cover more than one case.
        manager.movePlacementVertical(-1)

        // DRAWN is cleared so that only outlines from the next tick are counted.
        RenderType.DRAWN.clear()
        TestHost.ticks(1)
        val green = 0x4C00FF00
        val yellow = 0x64FFFF00
        val orange = 0x64FF7F00
        val blue = 0x644C4CFF
        // The set must hold exactly these four colours; it does not check which cell drew which
        // colour.
        assertEquals(setOf(green, yellow, orange, blue), RenderType.DRAWN.map { it.color() }.toSet())
    }

    @Test
    fun cleanSupportBlocksModeBreaksTheRecordedSupportsAndSaysAllCleaned() {
        TestHost.start()
        // The plank at (0, 1, 0) has nothing below it, so building it needs a support at (0, 0,
        // 0).
        save("tower", Vec3i(1, 2, 1), BlockPos(0, 1, 0) to Blocks.OAK_PLANKS.defaultBlockState())
        val anchor = activate("tower.schem")
        give(Items.DIRT to 4, Items.OAK_PLANKS to 4)
        TestHost.press(GLFW.GLFW_KEY_H)
        // Ticks run only while the anchor is still air, so they stop as soon as the support
        // appears, at most 40 ticks.
        repeat(40) { if (state(anchor).isAir) TestHost.ticks(1) }
        // The second press stops the build before the plank itself is placed.
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(5)
        // The support is dirt, taken from the given stacks.
        assertEquals(Blocks.DIRT, state(anchor).block)
        // The player finishes the block the support was for.
        TestHost.level.setBlock(anchor.above(), Blocks.OAK_PLANKS.defaultBlockState())

        mode(EnumMode.CleanSupportBlocks)
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(10)
        assertTrue(state(anchor).isAir)
        assertEquals("所有臨時支撐方塊已清理完畢", TestHost.messages().last())
    }

    @Test
    fun theActiveBlueprintAndItsAnchorComeBackAtTheNextStart() {
        val configDir = Files.createTempDirectory("buildhelper")
        // Passing a fresh folder keeps this start from reading state left by earlier tests.
        TestHost.start("fabric", configDir)
        // A file from elsewhere, without Metadata.Name: its name is the file name.
        val nbt = CompoundTag()
        nbt.putInt("Version", 2)
        nbt.putShort("Width", 1)
        nbt.putShort("Height", 1)
        nbt.putShort("Length", 1)
        // The one palette entry maps stone to index 0, and the single byte of BlockData selects
        // it.
        nbt.put("Palette", CompoundTag().apply { putInt("minecraft:stone", 0) })
        nbt.putByteArray("BlockData", byteArrayOf(0))
        Files.createDirectories(dir)
        Files.newOutputStream(dir.resolve("plain.schem")).use { NbtIo.writeCompressed(nbt, it) }
        val anchor = activate("plain.schem")

        val nextDir = Files.createTempDirectory("buildhelper")
        // Only the configuration file is copied, so anything that comes back at the next start has
        // to come from it.
        Files.copy(configDir.resolve("buildhelper.json"), nextDir.resolve("buildhelper.json"))
        // Clearing the active blueprint first means the restore cannot come from memory.
        manager.setActiveBlueprint(null)
        TestHost.start("fabric", nextDir)
        assertEquals("plain", manager.getActiveBlueprint()!!.name)
        assertEquals(anchor, manager.getPlacementPosition())
        assertEquals(EnumMode.BlueprintBuild, TestHost.common.mode!!.mode)
    }

    @Test
    fun aBuildTakesItsBlocksFromABlackHoleTalismanHoldingThem() {
        TestHost.start()
        save("deck", Vec3i(2, 1, 1), BlockPos(0, 0, 0) to Blocks.OAK_PLANKS.defaultBlockState(),
            BlockPos(1, 0, 0) to Blocks.OAK_PLANKS.defaultBlockState())
        val anchor = activate("deck.schem")
        val talisman = ItemStack(BotaniaItems.BLACK_HOLE_TALISMAN)
        // The talisman holds ten oak planks and sits in slot 12, outside the hotbar.
        talisman.set(BotaniaDataComponents.BLOCK_TYPE, Identifier.parse("minecraft:oak_planks"))
        talisman.set(BotaniaDataComponents.BLOCK_COUNT, 10)
        TestHost.player.inventory.setItem(12, talisman)

        runUntilOff()
        assertEquals(Blocks.OAK_PLANKS, state(anchor).block)
        assertEquals(Blocks.OAK_PLANKS, state(anchor.east()).block)
        // The talisman stack was moved into hotbar slot 0 to be used as the held item.
        assertEquals(talisman, TestHost.player.inventory.getItem(0))
        // The count is read from the test's own reference: ten minus the two cells built.
        assertEquals(8, talisman.get(BotaniaDataComponents.BLOCK_COUNT))
        assertEquals("藍圖建造完成！", TestHost.messages().last())
    }

    @Test
    fun quarterTurnsAboutEveryAxisKeepTheCellsInsideTheBox() {
        // Every axis is tested in turn.
        for (axis in Direction.Axis.entries) {
            // All three sizes differ, so a turn that mixes up two axes would push cells out of the
            // box.
            val blueprint = Blueprint("box", Vec3i(2, 3, 4), BlockPos.ZERO)
            listOf(BlockPos(0, 0, 0), BlockPos(1, 2, 3), BlockPos(0, 1, 3)).forEach { blueprint.setBlock(it, Blocks.STONE.defaultBlockState()) }
            val before = blueprint.getAllBlocks()
            repeat(4) {
                blueprint.rotate(axis, 90)
                val size = blueprint.size
                // Each turn must keep every cell within the current size, which changes as the
                // turns swap axes.
                assertTrue(blueprint.getAllBlocks().keys.all { it!!.x in 0 until size.x && it.y in 0 until size.y && it.z in 0 until size.z }, "$axis")
            }
            // Four quarter turns must give back exactly the starting cells.
            assertEquals(before, blueprint.getAllBlocks())
        }
    }

    @Test
    fun turnsAndMirrorsKeepEveryFacingPointedAtTheCellItPointedAt() {
        // There are six transforms, a quarter turn and a mirror for each axis; with six facings
        // that makes 36 cases.
        val transforms = Direction.Axis.entries.flatMap { axis -> listOf<(Blueprint) -> Unit>({ it.rotate(axis, 90) }, { it.mirror(axis) }) }
        val center = BlockPos(1, 1, 1)
        for ((i, transform) in transforms.withIndex()) for (facing in Direction.entries) {
            val blueprint = Blueprint("arrow", Vec3i(3, 3, 3), BlockPos.ZERO)
            blueprint.setBlock(center, facingBlock.defaultBlockState().setValue(P.FACING, facing))
            // Stone marks the cell the facing points at; the centre of a 3 by 3 by 3 box stays in
            // place under every transform.
            blueprint.setBlock(center.relative(facing), Blocks.STONE.defaultBlockState())
            transform(blueprint)
            val turned = blueprint.getBlock(center)!!.getValue(P.FACING)
            // After the transform, the new facing must still point at the stone.
            assertEquals(Blocks.STONE, blueprint.getBlock(center.relative(turned))?.block, "transform $i, $facing")
        }
    }

    @Test
    fun mirrorsKeepLogAxesAndFlipHoppersAndATurnNeverPointsAHopperUp() {
        val blueprint = Blueprint("mill", Vec3i(2, 1, 1), BlockPos.ZERO)
        // A mirror across X swaps the two cells: the log moves to (1, 0, 0) and the hopper to (0,
        // 0, 0).
        blueprint.setBlock(BlockPos(0, 0, 0), Blocks.OAK_LOG.defaultBlockState().setValue(P.AXIS, Direction.Axis.X))
        blueprint.setBlock(BlockPos(1, 0, 0), hopper.defaultBlockState().setValue(P.FACING_HOPPER, Direction.EAST))
        blueprint.mirror(Direction.Axis.X)
        assertEquals(Direction.Axis.X, blueprint.getBlock(BlockPos(1, 0, 0))!!.getValue(P.AXIS))
        assertEquals(Direction.WEST, blueprint.getBlock(BlockPos(0, 0, 0))!!.getValue(P.FACING_HOPPER))
        // A quarter turn about Z would point the west hopper up, which a hopper cannot.
        blueprint.rotate(Direction.Axis.Z, 90)
        assertEquals(Direction.WEST, blueprint.getBlock(BlockPos(0, 1, 0))!!.getValue(P.FACING_HOPPER))
        // The log's axis follows the turn from X to Y, and its cell moves from (1, 0, 0) to (0, 0,
        // 0) as the box becomes 1 by 2 by 1.
        assertEquals(Direction.Axis.Y, blueprint.getBlock(BlockPos(0, 0, 0))!!.getValue(P.AXIS))
    }

    @Test
    fun poweredRepeaterComparatorAndNoteBlockGetOnlyTheirSettingClickedAndALeverItsPower() {
        TestHost.start()
        val on = P.POWERED
        // All four blocks are saved with powered set to true.
        save("wired", Vec3i(4, 1, 1),
            BlockPos(0, 0, 0) to Blocks.REPEATER.defaultBlockState().setValue(P.DELAY, 3).setValue(on, true),
            BlockPos(1, 0, 0) to Blocks.COMPARATOR.defaultBlockState().setValue(P.MODE_COMPARATOR, ComparatorMode.SUBTRACT).setValue(on, true),
            BlockPos(2, 0, 0) to Blocks.NOTE_BLOCK.defaultBlockState().setValue(P.NOTE, 5).setValue(on, true),
            BlockPos(3, 0, 0) to Blocks.LEVER.defaultBlockState().setValue(P.ATTACH_FACE, AttachFace.FLOOR).setValue(on, true))
        val anchor = activate("wired.schem")
        give(Items.REPEATER to 1, Items.COMPARATOR to 1, Items.NOTE_BLOCK to 1, Items.LEVER to 1)

        runUntilOff()
        assertEquals(3, state(anchor).getValue(P.DELAY))
        assertEquals(ComparatorMode.SUBTRACT, state(anchor.offset(1, 0, 0)).getValue(P.MODE_COMPARATOR))
        assertEquals(5, state(anchor.offset(2, 0, 0)).getValue(P.NOTE))
        // Only the lever's powered flag is asserted; for the other three blocks only their setting
        // is checked.
        assertTrue(state(anchor.offset(3, 0, 0)).getValue(on))
        assertEquals("藍圖建造完成！", TestHost.messages().last())
    }
}
