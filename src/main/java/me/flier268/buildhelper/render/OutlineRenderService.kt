/*
 * Draws a colored wireframe of one block's shape at its place in the world, drawn relative to the
 * camera. drawBlockOutline gets a shape from resolveShape, packs the color and fills a line-mode
 * buffer from the shared Tesselator. It then submits that buffer through one line render type,
 * which is built once per instance. The only instance is the companion's INSTANCE, since the
 * constructor is private.
 */
package me.flier268.buildhelper.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.Tesselator
import me.flier268.buildhelper.BuildHelperCommon
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.ShapeRenderer
import net.minecraft.client.renderer.rendertype.RenderSetup
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape

class OutlineRenderService private constructor() {
    /**
     * Line width passed to ShapeRenderer for every outline this service draws.
     */
    private val outlineLineWidth = 4.0f
    private val lineLayer: RenderType = RenderType.create(
        "buildhelper_lines",
        RenderSetup.builder(RenderPipelines.LINES).createRenderSetup(),
    )

    fun drawBlockOutline(
        mc: Minecraft,
        matrices: PoseStack,
        world: ClientLevel?,
        blockPos: BlockPos,
        color: Color,
        blockState: BlockState? = null,
    ) {
        // Vertices are placed relative to the camera, so each offset is the block corner minus the
        // camera position; a block at x=10 with the camera at x=8.5 gives an offset of 1.5.
        val renderPos = mc.gameRenderer.mainCamera.position()
        val offsetX = blockPos.x - renderPos.x
        val offsetY = blockPos.y - renderPos.y
        val offsetZ = blockPos.z - renderPos.z

        val voxelShape = resolveShape(world, blockPos, blockState)
        // Packed as ARGB
        val outlineColor = ((color.alpha and 0xFF) shl 24) or
            ((color.red and 0xFF) shl 16) or
            ((color.green and 0xFF) shl 8) or
            (color.blue and 0xFF)

        val outlineBuilder = Tesselator.getInstance().begin(lineLayer.mode(), lineLayer.format())
        ShapeRenderer.renderShape(
            matrices,
            outlineBuilder,
            voxelShape,
            offsetX,
            offsetY,
            offsetZ,
            outlineColor,
            outlineLineWidth,
        )
        // When the builder yields no mesh, the method returns without drawing.
        val data = outlineBuilder.build() ?: return

        // An IllegalStateException from the draw is logged as a warning, and the frame goes on
        // without the outline instead of failing.
        try {
            lineLayer.draw(data)
        } catch (ex: IllegalStateException) {
            BuildHelperCommon.LOGGER.warn("Skip 1.21.11 outline draw due render pipeline mismatch: {}", ex.message)
        }
    }

    private fun resolveShape(world: ClientLevel?, pos: BlockPos, state: BlockState?): VoxelShape {
        // A passed-in state wins over a world lookup; with neither a state nor a world, a full
        // cube is used.
        val resolvedState = state ?: world?.getBlockState(pos) ?: return Shapes.block()
        // Any exception from the shape lookup becomes an empty shape, which the check below then
        // replaces.
        val shape = try {
            resolvedState.getShape(world, pos)
        } catch (_: Exception) {
            Shapes.empty()
        }
        // Fall back to a full-cube outline when the block has no shape
        if (shape.isEmpty) {
            return Blocks.STONE.defaultBlockState().getShape(world, pos)
        }
        return shape
    }

    fun flush(mc: Minecraft) = Unit

    companion object {
        val INSTANCE = OutlineRenderService()
    }
}
