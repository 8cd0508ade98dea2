/*
 * Starts the mod under the fabric, forge and neoforge loaders through TestHost and checks that it
 * comes up and reacts to the H key. It then checks loader-specific rendering and that a second
 * start restores the mode and points saved in buildhelper.json. Each test begins with
 * TestHost.start, so it runs on the client that call builds.
 */
package me.flier268.buildhelper

import com.mojang.blaze3d.vertex.PoseStack
import java.nio.file.Files
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.modes.IMode
import me.flier268.buildhelper.modes.ModeMap
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.core.BlockPos
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.common.NeoForge
import org.joml.Matrix4f
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class LoaderStartTest {
    /**
     * Shared check for every loader: one H press, which also runs a tick, must turn config.enable
     * on and leave "Build Helper Started" as the newest chat message.
     */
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
        // Cleared after the start and the H press so that only draws from the tick below are
        // counted.
        RenderType.DRAWN.clear()
        TestHost.clickWithTool(BlockPos(1, 63, 1))
        TestHost.clickWithTool(BlockPos(2, 63, 2))
        TestHost.ticks(1)
        // Corners (1,63,1) and (2,63,2) give a flat 2x2 selection, and the test expects exactly
        // four drawn entries after one tick.
        assertEquals(4, RenderType.DRAWN.size)
    }

    @Test
    fun neoforgeStartsTheModClassWithItsBus() = startAndPressH("neoforge")

    @Test
    fun neoforgeRendersThePreviewAgainstTheFramesProjection() {
        startAndPressH("neoforge")
        var seen: Frustum? = null
        val mode = TestHost.common.mode!!
        // Delegates every IMode member to the real mode and intercepts only render, recording the
        // frustum that the NeoForge handler passes in.
        TestHost.common.mode = object : IMode by mode {
            override fun render(matrices: PoseStack?, frustum: Frustum?): Boolean {
                seen = frustum
                return mode.render(matrices, frustum)
            }
        }
        val projection = Matrix4f().perspective(1.2f, 16f / 9f, 0.05f, 256f)
        // Posting the after-translucent stage event directly on the NeoForge bus drives the mod's
        // render hook without a real frame; this projection must reach the frustum handed to the
        // mode.
        NeoForge.EVENT_BUS.post(RenderLevelStageEvent.AfterTranslucentBlocks(PoseStack(), projection))
        assertEquals(projection, seen!!.projection)
    }

    @Test
    fun aSecondStartRestoresTheLastModeAndPoints() {
        // The same temp directory is passed to both starts, so the second start reads the file the
        // first one wrote.
        val dir = Files.createTempDirectory("buildhelper")
        TestHost.start("fabric", dir)
        TestHost.clickWithTool(BlockPos(1, 63, 1))
        TestHost.clickWithTool(BlockPos(2, 63, 3))
        TestHost.common.setMode(ModeMap.getInstance().modes.first { it.mode == EnumMode.Box })
        // By this point the tool clicks and the mode switch have left buildhelper.json in the
        // directory.
        assertTrue(Files.exists(dir.resolve("buildhelper.json")))

        TestHost.start("fabric", dir)
        assertEquals(EnumMode.Box, TestHost.common.mode!!.mode)
        assertEquals(listOf(BlockPos(1, 63, 1), BlockPos(2, 63, 3)), TestHost.common.posAB.toList())
    }

    @Test
    fun aStartWithOnlyPointASavedShowsThatPoint() {
        val dir = Files.createTempDirectory("buildhelper")
        // Only lastPointA is written, so the status string must show A alone, with no B part.
        Files.writeString(dir.resolve("buildhelper.json"), """{"lastPointA":"1,63,1"}""")
        TestHost.start("fabric", dir)
        assertEquals("A: 1, 63, 1", TestHost.common.posABString.string)
    }
}
