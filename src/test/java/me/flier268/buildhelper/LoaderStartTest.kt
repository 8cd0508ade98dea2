package me.flier268.buildhelper

import java.nio.file.Files
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.modes.ModeMap
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class LoaderStartTest {
    private fun startAndPressH(loader: String) {
        TestHost.start(loader)
        TestHost.press(GLFW.GLFW_KEY_H)
        assertTrue(TestHost.common.configure.config.enable)
        assertEquals("Build Helper Started", TestHost.messages().last())
    }

    @Test
    fun fabricStartsThroughItsEntrypointAndHandsKeysToTheMod() = startAndPressH("fabric")

    @Test
    fun forgeStartsTheModClassAndRendersThePreviewEachFrame() {
        startAndPressH("forge")
        RenderType.DRAWN.clear()
        TestHost.clickWithTool(BlockPos(1, 63, 1))
        TestHost.clickWithTool(BlockPos(2, 63, 2))
        TestHost.ticks(1)
        assertEquals(4, RenderType.DRAWN.size)
    }

    @Test
    fun neoforgeStartsTheModClassWithItsBus() = startAndPressH("neoforge")

    @Test
    fun aSecondStartRestoresTheLastModeAndPoints() {
        val dir = Files.createTempDirectory("buildhelper")
        TestHost.start("fabric", dir)
        TestHost.clickWithTool(BlockPos(1, 63, 1))
        TestHost.clickWithTool(BlockPos(2, 63, 3))
        TestHost.common.setMode(ModeMap.getInstance().modes.first { it.mode == EnumMode.Box })
        assertTrue(Files.exists(dir.resolve("buildhelper.json")))

        TestHost.start("fabric", dir)
        assertEquals(EnumMode.Box, TestHost.common.mode!!.mode)
        assertEquals(listOf(BlockPos(1, 63, 1), BlockPos(2, 63, 3)), TestHost.common.posAB.toList())
    }
}
