// Stand-in for Minecraft's RenderPipelines: a plain version written from the mod's calls, for running the mod off the game (no GPU).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipelines {
    public static final RenderPipeline LINES =
            new RenderPipeline("lines", VertexFormat.POSITION_COLOR_NORMAL_LINE_WIDTH, VertexFormat.Mode.LINES);

    private RenderPipelines() {}
}
