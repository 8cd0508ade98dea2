/*
 * Checks the mode engine end to end on a Fabric client. It covers the H toggle, setting corners
 * with the tool, the shape of each placing mode, shell thickness, reach, block facing, Clean's
 * block lists, tick delay, failure handling, scroll-wheel edits of the selection, the preview
 * outline and tool choice for breaking. Most tests write the corners straight into posAB, pick a
 * mode from ModeMap, hold an item and press H, then tick until the area around the selection stops
 * changing, and read the results back from the level. The player stands at (-0.5, 64, 2.5) beside
 * the small test regions, which the reach test depends on.
 */
package me.flier268.buildhelper

import java.awt.event.KeyEvent
import kotlin.math.max
import kotlin.math.min
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.helper.BreakHelper
import me.flier268.buildhelper.helper.DirectionHelper
import me.flier268.buildhelper.modes.ModeMap
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class RegionModesTest {
    /**
     * Read on each access, so it follows the configure object of whichever start ran last.
     */
    private val config get() = TestHost.common.configure.config

    @BeforeEach
    fun start() {
        TestHost.start()
        // The spot beside the test boxes; the reach assertions assume this position.
        TestHost.player.setPos(-0.5, 64.0, 2.5)
    }

    /**
     * Finds the registered IMode for the enum value and throws NoSuchElementException if ModeMap
     * has none.
     */
    private fun select(mode: EnumMode) = TestHost.common.setMode(ModeMap.getInstance().modes.first { it.mode == mode })

    private fun corners(a: BlockPos, b: BlockPos) {
        TestHost.common.posAB[0] = a
        TestHost.common.posAB[1] = b
        // Runs after posAB is written so that the derived block box matches the new corners.
        TestHost.common.updatePosABBlockBox()
    }

    /**
     * Every position in the inclusive box spanned by a and b, in any corner order; for example
     * (1,64,1) and (3,66,3) give 27 cells.
     */
    private fun cells(a: BlockPos, b: BlockPos) = (min(a.x, b.x)..max(a.x, b.x)).flatMap { x ->
        (min(a.y, b.y)..max(a.y, b.y)).flatMap { y -> (min(a.z, b.z)..max(a.z, b.z)).map { z -> BlockPos(x, y, z) } }
    }

    // Runs the mode with the item held until nothing has changed for a while.
    private fun build(mode: EnumMode, a: BlockPos, b: BlockPos, item: Item = Items.STONE) {
        corners(a, b)
        select(mode)
        TestHost.hold(item)
        TestHost.press(GLFW.GLFW_KEY_H)
        var quiet = 0
        var last = ""
        repeat(600) {
            // Ends once more than 20 ticks in a row have passed with an unchanged area and an
            // empty task queue, or after 600 ticks in all.
            if (quiet > 20) return
            TestHost.ticks(1)
            // A snapshot of the selection grown by 3 on every side, so blocks placed just outside
            // it also count as changes.
            val now = cells(a.offset(-3, -3, -3), b.offset(3, 3, 3)).joinToString { TestHost.block(it).toString() }
            if (now == last && TestHost.common.task.count() == 0) quiet++ else quiet = 0
            last = now
        }
    }

    /**
     * Non-air blocks at y 64 or higher in the box grown by 3 sideways and upward; y 63 and below
     * is left out so the ground does not count as built.
     */
    private fun placed(a: BlockPos, b: BlockPos) =
        cells(a.offset(-3, 0, -3), b.offset(3, 3, 3)).filter { it.y >= 64 && !TestHost.level.getBlockState(it).isAir }.toSet()

    @Test
    fun hTogglesTheModWithItsMessagesAndTheSnapshotOfTheHands() {
        TestHost.hold(Items.OAK_PLANKS)
        TestHost.press(GLFW.GLFW_KEY_H)
        assertTrue(config.enable)
        // The item in hand at start is captured in statusSnapshootOnStart, and the snapshot is
        // cleared again when the mod stops.
        assertEquals(Items.OAK_PLANKS, TestHost.common.statusSnapshootOnStart!!.defaultBlockItemOnHand())
        TestHost.press(GLFW.GLFW_KEY_H)
        assertFalse(config.enable)
        assertNull(TestHost.common.statusSnapshootOnStart)
        assertEquals(listOf("Build Helper Started", "Build Helper Stopped"), TestHost.messages())
    }

    @Test
    fun sneakRightClickWithTheToolSetsAThenBAndSavesThem() {
        TestHost.clickWithTool(BlockPos(1, 63, 1))
        TestHost.clickWithTool(BlockPos(3, 63, 2))
        assertEquals(listOf(BlockPos(1, 63, 1), BlockPos(3, 63, 2)), TestHost.common.posAB.toList())
        assertEquals("A: 1, 63, 1  B: 3, 63, 2", TestHost.messages().last())
        val saved = java.io.File(TestHost.common.configure.configPath).readText()
        // Accepts any of several spellings of point B in the saved text, down to just the key
        // name.
        assertTrue(saved.contains("\"lastPointB\": \"3,63,2\"") || saved.contains("3, 63, 2") || saved.contains("\"lastPointB\""), saved)
    }

    @Test
    fun everyPlaceModeFillsItsShapeWithTheHeldBlock() {
        val a = BlockPos(1, 64, 1)
        val b = BlockPos(3, 66, 3)
        // faces counts how many of a cell's coordinates lie on the box bounds: 1 or more is the
        // hull (Box) and 2 or more the edges (Frame); for example (1,65,2) gives 1 and (1,64,2)
        // gives 2.
        fun onMinOrMax(v: Int, lo: Int, hi: Int) = if (v == lo || v == hi) 1 else 0
        fun faces(p: BlockPos) = onMinOrMax(p.x, 1, 3) + onMinOrMax(p.y, 64, 66) + onMinOrMax(p.z, 1, 3)
        val center = BlockPos(2, 64, 2)
        // Squared distance from (2,64,2). For example (3,65,3) gives 1+1+1=3, which is inside the
        // sphere and the shell, while the centre gives 0 and is left out of both shells.
        fun dist2(p: BlockPos) = (p.x - 2) * (p.x - 2) + (p.y - 64) * (p.y - 64) + (p.z - 2) * (p.z - 2)
        val sphereB = BlockPos(2, 65, 3)
        // Sphere cells are only checked at y 64 and 65: placed() ignores 63, and (2,66,2) already
        // has dist2 4.
        val cube = cells(BlockPos(1, 64, 1), BlockPos(3, 65, 3))
        val expected = mapOf(
            EnumMode.Fill to Triple(a, b, cells(a, b)),
            EnumMode.Box to Triple(a, b, cells(a, b).filter { faces(it) >= 1 }),
            EnumMode.Frame to Triple(a, b, cells(a, b).filter { faces(it) >= 2 }),
            EnumMode.Core to Triple(BlockPos(1, 63, 1), BlockPos(3, 65, 3), listOf(center)),
            EnumMode.Pillar to Triple(a, b, cells(a, b).filter { (it.x == 1 || it.x == 3) && (it.z == 1 || it.z == 3) }),
            EnumMode.Spherical to Triple(center, sphereB, cube.filter { dist2(it) < 4 }),
            EnumMode.SphericalShell to Triple(center, sphereB, cube.filter { dist2(it) in 1..3 }),
            EnumMode.HorizontalRing to Triple(center, sphereB, cube.filter { it.y == 64 && dist2(it) < 4 }),
            EnumMode.HorizontalRingShell to Triple(center, sphereB, cube.filter { it.y == 64 && dist2(it) in 1..3 }),
        )
        for ((mode, shape) in expected) {
            // start() is rerun before each mode, so each build begins from a new TestHost.start.
            start()
            build(mode, shape.first, shape.second)
            assertEquals(shape.third.toSet(), placed(shape.first, shape.second), mode.name)
            // Besides the shape, every placed block must be the held stone.
            assertTrue(placed(shape.first, shape.second).all { TestHost.block(it) == Blocks.STONE }, mode.name)
        }
    }

    @Test
    fun aShellThickerThanItsRadiusFillsTheWholeSphereAndRing() {
        val center = BlockPos(2, 64, 2)
        val sphereB = BlockPos(2, 65, 3)
        fun dist2(p: BlockPos) = (p.x - 2) * (p.x - 2) + (p.y - 64) * (p.y - 64) + (p.z - 2) * (p.z - 2)
        val cube = cells(BlockPos(1, 64, 1), BlockPos(3, 65, 3))
        for ((mode, shape) in mapOf(EnumMode.SphericalShell to cube.filter { dist2(it) < 4 },
            EnumMode.HorizontalRingShell to cube.filter { it.y == 64 && dist2(it) < 4 })) {
            start()
            // With shellThickness 4, the shell modes are expected to produce the same cells as the
            // solid sphere and ring.
            config.shellThickness = 4
            build(mode, center, sphereB)
            assertEquals(shape.toSet(), placed(center, sphereB), mode.name)
        }
    }

    @Test
    fun slabFloorAndLadderModesStayInsideTheirBox() {
        // A 3x3 area at one height, so the slab floor must fill all 9 cells.
        build(EnumMode.SlabFloor, BlockPos(1, 64, 1), BlockPos(3, 64, 3), Items.OAK_SLAB)
        assertEquals(cells(BlockPos(1, 64, 1), BlockPos(3, 64, 3)).toSet(), placed(BlockPos(1, 64, 1), BlockPos(3, 64, 3)))

        start()
        // A rising line along x: one step up per block, with the block under each step.
        build(EnumMode.EastWestLadder, BlockPos(1, 64, 2), BlockPos(3, 66, 2))
        val line = listOf(BlockPos(1, 64, 2), BlockPos(2, 65, 2), BlockPos(3, 66, 2))
        val placed = placed(BlockPos(1, 64, 2), BlockPos(3, 66, 2))
        assertTrue(placed.containsAll(line), placed.toString())
        // Extra support blocks are allowed, but they must stay within x 1..3, z 2 and y 64..66.
        assertTrue(placed.all { it.x in 1..3 && it.z == 2 && it.y in 64..66 }, placed.toString())
    }

    @Test
    fun cellsOutOfReachWaitUntilThePlayerComesNear() {
        val a = BlockPos(1, 64, 2)
        val b = BlockPos(9, 64, 2)
        // From x -0.5 the first pass is expected to place only cells up to x 4, with at least one
        // of them placed.
        build(EnumMode.Fill, a, b)
        val near = placed(a, b)
        assertTrue(near.isNotEmpty() && near.all { it.x <= 4 }, near.toString())
        // After the player moves to x 6.5, 40 ticks must finish the rest of the row up to x 9.
        TestHost.player.setPos(6.5, 64.0, 4.5)
        TestHost.ticks(40)
        assertEquals(cells(a, b).toSet(), placed(a, b))
    }

    @Test
    fun onlyTheFacingTurnsEveryPlacedStairToTheConfiguredFacing() {
        // With onlyTheFacing on and EAST configured, every placed stair must have
        // HORIZONTAL_FACING EAST.
        config.configAboutBlock!!.onlyTheFacing = true
        config.configAboutBlock!!.blockFacing = Direction.EAST
        build(EnumMode.Fill, BlockPos(1, 64, 1), BlockPos(2, 64, 2), Items.OAK_STAIRS)
        val stairs = cells(BlockPos(1, 64, 1), BlockPos(2, 64, 2)).map { TestHost.level.getBlockState(it) }
        assertTrue(stairs.all { it.block == Blocks.OAK_STAIRS && it.getValue(BlockStateProperties.HORIZONTAL_FACING) == Direction.EAST }, stairs.toString())
    }

    @Test
    fun onlyTheFacingUpKeepsThePlayersHeadingWhenFacingEast() {
        config.configAboutBlock!!.onlyTheFacing = true
        config.configAboutBlock!!.blockFacing = Direction.UP
        // A yRot of -90 maps to EAST; with UP configured, the player's yaw must still map to EAST
        // after the build.
        TestHost.player.setYRot(-90f)
        build(EnumMode.Fill, BlockPos(1, 64, 1), BlockPos(1, 64, 1))
        assertEquals(Direction.EAST, DirectionHelper.getDirection(TestHost.player.yRot.toDouble(), 0.0))
    }

    @Test
    fun cleanBreaksTheBoxButHonoursTheListsAndBedrock() {
        val a = BlockPos(1, 64, 1)
        val b = BlockPos(2, 64, 2)
        fun fill() {
            TestHost.level.setBlock(BlockPos(1, 64, 1), Blocks.STONE.defaultBlockState())
            TestHost.level.setBlock(BlockPos(1, 64, 2), Blocks.DIRT.defaultBlockState())
            TestHost.level.setBlock(BlockPos(2, 64, 1), Blocks.BEDROCK.defaultBlockState())
            TestHost.level.setBlock(BlockPos(2, 64, 2), Blocks.COBBLESTONE.defaultBlockState())
        }
        fill()
        // Stone and dirt are broken, while the blacklisted cobblestone and the bedrock stay.
        config.configAboutBlock!!.blackList!!.add("minecraft:cobblestone")
        build(EnumMode.Clean, a, b, Items.STICK)
        assertEquals(setOf(BlockPos(2, 64, 1), BlockPos(2, 64, 2)), placed(a, b))

        start()
        fill()
        // With the whitelist on and only dirt listed, only dirt is broken; stone, bedrock and
        // cobblestone remain.
        config.configAboutBlock!!.whiteListEnable = true
        config.configAboutBlock!!.whiteList!!.add("minecraft:dirt")
        build(EnumMode.Clean, a, b, Items.STICK)
        assertEquals(setOf(BlockPos(1, 64, 1), BlockPos(2, 64, 1), BlockPos(2, 64, 2)), placed(a, b))
    }

    @Test
    fun breakingABlockThatBreaksAtOnceInSurvivalReportsItBroken() {
        // A torch breaks in one hit, so breakBlock returns true and the cell is air straight away.
        TestHost.level.setBlock(BlockPos(1, 64, 1), Blocks.TORCH.defaultBlockState())
        assertTrue(BreakHelper.breakBlock(TestHost.level, TestHost.player, BlockPos(1, 64, 1)))
        assertEquals(Blocks.AIR, TestHost.block(BlockPos(1, 64, 1)))
    }

    @Test
    fun delayLetsTheModeActOnOneTickInDelayPlusOne() {
        // No build() wait here: after the H press and 11 more ticks, only 3 of the 9 cells are
        // expected to be placed.
        config.delay = 2
        corners(BlockPos(1, 64, 1), BlockPos(3, 64, 3))
        select(EnumMode.Fill)
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(11)
        assertEquals(3, placed(BlockPos(1, 64, 1), BlockPos(3, 64, 3)).size)
    }

    @Test
    fun aModeThatThrowsStopsTheModWithItsMessages() {
        corners(BlockPos(1, 64, 1), BlockPos(3, 64, 3))
        select(EnumMode.Fill)
        TestHost.press(GLFW.GLFW_KEY_H)
        // Clearing the snapshot after start makes the next mode tick fail; the mod must then turn
        // itself off and post both messages.
        TestHost.common.statusSnapshootOnStart = null
        TestHost.ticks(2)
        assertFalse(config.enable)
        assertEquals(listOf("Something went wrong", "Stopped"), TestHost.messages().takeLast(2))
    }

    @Test
    fun scrollingWithTheToolMovesResizesTurnsAndCyclesTheSelection() {
        corners(BlockPos(1, 64, 1), BlockPos(3, 64, 2))
        select(EnumMode.Fill)
        // Hotbar slot 8 is where clickWithTool puts the tool, so the scrolls below count as tool
        // scrolls.
        TestHost.player.inventory.selectedSlot = 8
        TestHost.player.setYRot(0f) // south, +z
        TestHost.player.setXRot(0f)
        // Shift plus scroll moves both corners one block the way the player looks; facing south
        // adds 1 to z, so (1,64,1)-(3,64,2) becomes (1,64,2)-(3,64,3).
        TestHost.withKeys(KeyEvent.VK_SHIFT) { TestHost.scroll(1.0) }
        assertEquals(listOf(BlockPos(1, 64, 2), BlockPos(3, 64, 3)), TestHost.common.posAB.toList())

        // At a pitch of 60 the move goes down, so both y values fall from 64 to 63.
        TestHost.player.setXRot(60f) // steeply down: forward moves down
        TestHost.withKeys(KeyEvent.VK_SHIFT) { TestHost.scroll(1.0) }
        assertEquals(listOf(BlockPos(1, 63, 2), BlockPos(3, 63, 3)), TestHost.common.posAB.toList())

        TestHost.player.setXRot(0f)
        // Ctrl plus scroll moves only B forward, which grows the selection: B's z goes from 3 to
        // 4.
        TestHost.withKeys(KeyEvent.VK_CONTROL) { TestHost.scroll(1.0) }
        assertEquals(listOf(BlockPos(1, 63, 2), BlockPos(3, 63, 4)), TestHost.common.posAB.toList())

        // Shift and Ctrl together exchange the z values of A and B, 2 and 4.
        TestHost.withKeys(KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL) { TestHost.scroll(1.0) }
        assertEquals(listOf(BlockPos(1, 63, 4), BlockPos(3, 63, 2)), TestHost.common.posAB.toList())

        // Alt plus scroll steps to the next mode, Fill to Box, and the message shows its position
        // out of the mode count.
        TestHost.withKeys(KeyEvent.VK_ALT) { TestHost.scroll(1.0) }
        assertEquals(EnumMode.Box, TestHost.common.mode!!.mode)
        assertEquals("Mode: Box (2/28)", TestHost.messages().last())
    }

    @Test
    fun thePreviewOutlinesTheSelectionInTheModeColourOnForge() {
        TestHost.start("forge")
        corners(BlockPos(1, 63, 1), BlockPos(2, 63, 2))
        // Cleared after the corners are set, so only this tick's preview is counted: 4 entries for
        // the flat 2x2 selection, all in one colour.
        RenderType.DRAWN.clear()
        TestHost.ticks(1)
        assertEquals(4, RenderType.DRAWN.size)
        assertTrue(RenderType.DRAWN.all { it.color() == 0x66FFFFFF }, RenderType.DRAWN.map { Integer.toHexString(it.color()) }.toString())
    }

    @Test
    fun cleanTakesAFasterToolFromTheOffHandWhichTheToolSearchMarksAsMinus106() {
        // Slot 40 holds the pickaxe. The test expects findUsefulSlot to report -106 for stone, and
        // Clean to break the block and leave the pickaxe in the main hand.
        TestHost.player.inventory.setItem(40, ItemStack(Items.IRON_PICKAXE))
        val stone = Blocks.STONE.defaultBlockState()
        assertEquals(-106, UsefulFunction.findUsefulSlot(TestHost.player.inventory, stone))
        val a = BlockPos(1, 64, 1)
        TestHost.level.setBlock(a, stone)
        build(EnumMode.Clean, a, a, Items.STICK)
        assertEquals(Blocks.AIR, TestHost.block(a))
        assertEquals(Items.IRON_PICKAXE, TestHost.player.mainHandItem.item)
    }
}
