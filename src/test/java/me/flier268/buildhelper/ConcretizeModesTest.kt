/*
 * Runs the concretize modes end to end. Each test builds blocks around the player, starts the mode
 * with H, ticks the host until the work should be done, then reads back blocks and stair facings.
 * startIn restarts the host, selects the mode by its EnumMode from ModeMap and fills the main and
 * off hands. Channel tests then call startChannelStepBack, which presses H and moves the player
 * out of the channel's first cell. Coordinates assume facing south unless a test turns the facing
 * by scrolling first.
 */
package me.flier268.buildhelper

import java.awt.event.KeyEvent
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.modes.ModeMap
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

/**
 * Concretize modes from H, facing south from (0,63,0) (the block under the player at (0.5,64,0.5)).
 */
class ConcretizeModesTest {
    private fun fill(from: BlockPos, to: BlockPos, block: Block) {
        // Inclusive on every axis, so from must be the lower corner on each; a reversed range sets
        // nothing on that axis.
        for (x in from.x..to.x) for (y in from.y..to.y) for (z in from.z..to.z)
            TestHost.level.setBlock(BlockPos(x, y, z), block.defaultBlockState())
    }

    private fun set(x: Int, y: Int, z: Int, block: Block) = TestHost.level.setBlock(BlockPos(x, y, z), block.defaultBlockState())

    private fun at(x: Int, y: Int, z: Int): Block = TestHost.block(BlockPos(x, y, z))

    private fun startIn(mode: EnumMode, main: Item? = null, off: Item? = null) {
        TestHost.start()
        // first throws if no registered mode has this EnumMode.
        TestHost.common.setMode(ModeMap.getInstance().modes.first { it.mode == mode })
        if (main != null) TestHost.hold(main)
        // A full stack of the off item goes into slot 40, the inventory's off-hand slot.
        if (off != null) TestHost.player.inventory.setItem(40, ItemStack(off, 64))
    }

    /** H takes the held items and the origin; the player then steps back out of the channel's mouth. */
    private fun startChannelStepBack() {
        TestHost.press(GLFW.GLFW_KEY_H)
        // One block north of the start, so the player is in block z -1 and off the channel's first
        // cell at z 0.
        TestHost.player.setPos(0.5, 64.0, -0.5)
    }

    @Test
    fun downStairEnclosedLaysStairsClearsAboveAndWallsWithTheOffHandBlock() {
        startIn(EnumMode.ConcreteDownStairEnclosed, Items.OAK_STAIRS, Items.COBBLESTONE)
        // Solid stone below and ahead gives the down stair something to dig through from z -2 to
        // 6.
        fill(BlockPos(-3, 58, -2), BlockPos(3, 62, 6), Blocks.STONE)
        TestHost.press(GLFW.GLFW_KEY_H)
        // 600 ticks is the budget these tests give a mode to finish.
        TestHost.ticks(600)

        // Every stair on the first steps south faces north, back toward the player.
        for (pos in listOf(BlockPos(0, 63, 0), BlockPos(0, 63, 1), BlockPos(0, 62, 1))) {
            assertEquals(Blocks.OAK_STAIRS, TestHost.block(pos))
            assertEquals(Direction.NORTH, TestHost.level.getBlockState(pos).getValue(BlockStateProperties.HORIZONTAL_FACING))
        }
        assertEquals(listOf(Blocks.AIR, Blocks.AIR), listOf(at(0, 64, 1), at(0, 65, 1)))
        // Walls at the sides and the ceiling come from the off hand; the stone already in a wall stays.
        assertEquals(listOf(Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.STONE),
            listOf(at(1, 64, 1), at(-1, 65, 1), at(0, 66, 1), at(1, 62, 1)))
        // The cell the player stands in is left alone.
        assertEquals(Blocks.AIR, at(0, 64, 0))
    }

    @Test
    fun channelDigsWallsInWithHeldBlockAndFillsFluidForAWhile() {
        startIn(EnumMode.ConcreteChannel1W2H, Items.COBBLESTONE)
        // Sand as the temporary fill block, with sand in slot 2, gives the mode material for
        // plugging fluid cells.
        TestHost.common.configure.config.temporaryFillBlock = "minecraft:sand"
        TestHost.player.inventory.setItem(2, ItemStack(Items.SAND, 64))
        set(0, 64, 1, Blocks.STONE)
        set(1, 64, 2, Blocks.OAK_SLAB)
        set(0, 64, 2, Blocks.TORCH)
        set(0, 65, 2, Blocks.WATER)
        startChannelStepBack()

        var ticks = 0
        // Waits for the water to be replaced; ticks++ in the condition caps the wait at about 300
        // ticks even if it never changes.
        while (at(0, 65, 2) == Blocks.WATER && ticks++ < 300) TestHost.ticks(1)
        assertEquals(Blocks.SAND, at(0, 65, 2))
        // The remaining ticks let the channel finish and dig the temporary sand out again.
        TestHost.ticks(300)

        // Stone dug, temporary sand removed, torch kept.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR, Blocks.TORCH), listOf(at(0, 64, 1), at(0, 65, 2), at(0, 64, 2)))
        for (z in 0..3) {
            // Side walls, ceiling and floor; the slab in a wall is swapped for the held block.
            assertEquals(listOf(Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.COBBLESTONE),
                listOf(at(-1, 64, z), at(1, 64, z), at(1, 65, z), at(0, 66, z)), "z=$z")
            // The existing floor stays stone here; only with forceUseHeldMaterial, as the last
            // test shows, does (0, 63, 1) become the held block.
            assertEquals(Blocks.STONE, at(0, 63, z))
        }
        // Supports put up in the open are gone again.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR), listOf(at(0, 65, 0), at(0, 65, 1)))
    }

    @Test
    fun fishboneClearsTheTunnelAndABranchEveryFourthBlock() {
        startIn(EnumMode.ConcreteFishbone3High)
        fill(BlockPos(-3, 64, -1), BlockPos(3, 67, 5), Blocks.STONE)
        // Carves two cells at the origin so the player stands in air inside the stone.
        fill(BlockPos(0, 64, 0), BlockPos(0, 65, 0), Blocks.AIR)
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(600)

        // The tunnel is 3 high, y 64 to 66, and runs z 0 to 4.
        for (z in 0..4) for (y in 64..66) assertEquals(Blocks.AIR, at(0, y, z), "tunnel $y $z")
        // Forward 4 branches to the right (west when facing south), nowhere else.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR, Blocks.AIR), listOf(at(-1, 64, 4), at(-1, 65, 4), at(-1, 66, 4)))
        // The other side at forward 4, both sides at forward 3 and the row above the tunnel all
        // stay stone.
        assertEquals(listOf(Blocks.STONE, Blocks.STONE, Blocks.STONE, Blocks.STONE),
            listOf(at(1, 65, 4), at(-1, 65, 3), at(1, 65, 3), at(0, 67, 2)))
    }

    @Test
    fun scrollingTurnsTheFacingSetsTheDepthAndMovesTheOrigin() {
        startIn(EnumMode.ConcreteFishbone2High)
        // Slot 8 holds the tool the scroll gestures are made with.
        TestHost.player.inventory.selectedSlot = 8
        fill(BlockPos(-6, 64, -3), BlockPos(2, 66, 3), Blocks.STONE)
        fill(BlockPos(0, 64, 0), BlockPos(0, 65, 0), Blocks.AIR)
        // Three modifier combinations are applied in this order; the A/B below shows their
        // combined effect.
        TestHost.withKeys(KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL) { TestHost.scroll(1.0) }
        TestHost.withKeys(KeyEvent.VK_CONTROL) { TestHost.scroll(1.0); TestHost.scroll(1.0) }
        TestHost.withKeys(KeyEvent.VK_SHIFT) { TestHost.scroll(1.0) }
        // Facing west now, A/B spans forward 1..4 from (0,63,0), and the origin moved south to (0,63,1).
        assertEquals(listOf(BlockPos(-4, 64, -1), BlockPos(-1, 66, 1)), TestHost.common.posAB.toList())
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(600)

        // The 2-high tunnel runs west along z 1 from forward 1 to 4, i.e. x -1 to -4.
        for (x in -4..-1) assertEquals(listOf(Blocks.AIR, Blocks.AIR), listOf(at(x, 64, 1), at(x, 65, 1)), "x=$x")
        // The branch at forward 4 runs north, as far as A/B lets it; forward 0 is outside A/B.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR, Blocks.STONE), listOf(at(-4, 64, 0), at(-4, 65, -1), at(-4, 64, -2)))
        // (0, 64, 1) is forward 0, outside A/B, and (-3, 64, 0) is beside forward 3, not a branch
        // row, so both stay stone.
        assertEquals(listOf(Blocks.STONE, Blocks.STONE), listOf(at(0, 64, 1), at(-3, 64, 0)))
    }

    @Test
    fun channelFillsTheLowerOfTwoFluidsFirst() {
        startIn(EnumMode.ConcreteChannel1W2H, Items.COBBLESTONE)
        TestHost.player.inventory.setItem(2, ItemStack(Items.DIRT, 64))
        set(0, 64, 2, Blocks.WATER)
        set(0, 65, 2, Blocks.WATER)
        startChannelStepBack()

        var ticks = 0
        // Stops as soon as either water cell changes, capped at 300 ticks, to catch which one gets
        // filled first.
        while (at(0, 64, 2) == Blocks.WATER && at(0, 65, 2) == Blocks.WATER && ticks++ < 300) TestHost.ticks(1)
        // Dirt from slot 2 goes into the lower cell while the upper one is still water.
        assertEquals(listOf(Blocks.DIRT, Blocks.WATER), listOf(at(0, 64, 2), at(0, 65, 2)))
        TestHost.ticks(300)
        // Both cells are dug out again once the channel is done.
        assertEquals(listOf(Blocks.AIR, Blocks.AIR), listOf(at(0, 64, 2), at(0, 65, 2)))
    }

    @Test
    fun upStairWalledFacesItsStairsForwardAndBuildsNoCeiling() {
        startIn(EnumMode.ConcreteUpStairWalled, Items.OAK_STAIRS, Items.COBBLESTONE)
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(600)

        for (y in 64..65) {
            assertEquals(Blocks.OAK_STAIRS, at(0, y, 1))
            // Up stairs face south, the way of travel, unlike the down stairs' north.
            assertEquals(Direction.SOUTH, TestHost.level.getBlockState(BlockPos(0, y, 1)).getValue(BlockStateProperties.HORIZONTAL_FACING))
        }
        // Side walls at x ±1 are built while (0, 68, 1) above stays air: no ceiling.
        assertEquals(listOf(Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.AIR), listOf(at(-1, 68, 1), at(1, 66, 1), at(0, 68, 1)))
    }

    @Test
    fun channelSettingsReplaceFullWallsAndBreakLights() {
        startIn(EnumMode.ConcreteChannel1W2H, Items.COBBLESTONE)
        TestHost.common.configure.config.forceUseHeldMaterial = true
        TestHost.common.configure.config.preserveLightingInChannels = false
        set(0, 64, 2, Blocks.TORCH)
        startChannelStepBack()
        TestHost.ticks(600)

        // With both settings changed, the full floor block is swapped for the held block and the
        // torch at (0, 64, 2) is broken.
        assertEquals(listOf(Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.AIR), listOf(at(0, 63, 1), at(1, 63, 2), at(0, 64, 2)))
    }
}
