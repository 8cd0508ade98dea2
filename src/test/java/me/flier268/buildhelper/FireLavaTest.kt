/*
 * Tests the firefighter and lava hater switches and the L key's one-shot lava source clear against
 * the shared TestHost world. Switches are toggled by pressing their key mapping by name and
 * running one tick. Results are read from chat messages, the config and the blocks left in the
 * world. Firefighter acts while the mod is off, whereas lava hater covers lava only after H turns
 * the mod on.
 */
package me.flier268.buildhelper

import net.minecraft.client.main.Main
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class FireLavaTest {
    private fun switch(name: String) {
        // The mapping name is built from the switch name; one tick runs so the press is processed.
        Main.mapping("key.buildhelper.$name").press()
        TestHost.ticks(1)
    }

    @Test
    fun firefighterKeyPutsOutFireEvenWhileTheModIsOffAndTurnsOff() {
        TestHost.start()
        val fire = BlockPos(2, 64, 1)
        TestHost.level.setBlock(fire, Blocks.FIRE.defaultBlockState())
        switch("FirefighterSwitch")
        assertEquals("Firefighter: On", TestHost.messages().last())
        // Turning firefighter on leaves the mod itself off.
        assertFalse(TestHost.common.configure.config.enable)
        TestHost.ticks(1)
        // One more tick is enough to put the fire out.
        assertEquals(Blocks.AIR, TestHost.block(fire))

        switch("FirefighterSwitch")
        assertEquals("Firefighter: Off", TestHost.messages().last())
        TestHost.level.setBlock(fire, Blocks.FIRE.defaultBlockState())
        TestHost.ticks(2)
        // With the switch off, new fire survives two ticks.
        assertEquals(Blocks.FIRE, TestHost.block(fire))
    }

    @Test
    fun lavaHaterCoversLavaThatWouldFlowOntoThePlayerOnlyWhileTheModIsOn() {
        TestHost.start()
        val lava = BlockPos(2, 64, 0)
        TestHost.level.setBlock(lava, Blocks.LAVA.defaultBlockState())
        switch("LavaHaterSwitch")
        assertEquals("Lava Hater: On", TestHost.messages().last())
        TestHost.ticks(3)
        // Three ticks with the switch on but the mod off, and the lava stays.
        assertEquals(Blocks.LAVA, TestHost.block(lava))
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(2)
        // Once H turns the mod on, the lava cell is covered with stone within two ticks.
        assertEquals(Blocks.STONE, TestHost.block(lava))

        switch("LavaHaterSwitch")
        assertEquals("Lava Hater: Off", TestHost.messages().last())
        TestHost.level.setBlock(lava, Blocks.LAVA.defaultBlockState())
        TestHost.ticks(3)
        // Switched off, the lava stays even with the mod on.
        assertEquals(Blocks.LAVA, TestHost.block(lava))
    }

    @Test
    fun lavaHaterCoversASourceThreeBlocksSidewaysFromThePlayersSide() {
        TestHost.start()
        // It flows 3 blocks in the Overworld: (3, 64, 0), (2, 64, 0), then (1, 64, 0) beside the player.
        val lava = BlockPos(4, 64, 0)
        TestHost.level.setBlock(lava, Blocks.LAVA.defaultBlockState())
        switch("LavaHaterSwitch")
        TestHost.press(GLFW.GLFW_KEY_H)
        TestHost.ticks(2)
        assertEquals(Blocks.STONE, TestHost.block(lava))
    }

    @Test
    fun lKeyCoversEveryReachableLavaSourceThenStops() {
        TestHost.start()
        // Three sources on different sides and one a level lower, all expected to be within range.
        val sources = listOf(BlockPos(3, 64, 2), BlockPos(-2, 64, -2), BlockPos(0, 63, -3))
        sources.forEach { TestHost.level.setBlock(it, Blocks.LAVA.defaultBlockState()) }
        TestHost.press(GLFW.GLFW_KEY_L)
        // Only the prefix is checked; the text in brackets may vary.
        assertTrue(TestHost.messages().last().startsWith("暫時清岩漿源已啟動 ("))
        TestHost.ticks(8)
        sources.forEach { assertEquals(Blocks.STONE, TestHost.block(it), "$it") }
        // The clear ends on its own once no source is left in range, and it also drops the active
        // flag.
        assertEquals("暫時清岩漿源已停止：範圍內已無岩漿源", TestHost.messages().last())
        assertFalse(TestHost.common.temporaryLavaSourceClearActive)
    }
}
