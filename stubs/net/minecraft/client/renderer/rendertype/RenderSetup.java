// Stand-in for Minecraft's RenderSetup: a plain version written from the mod's calls, for running the mod off the game (no GPU).
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderSetup {
    private final RenderPipeline pipeline;

    private RenderSetup(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;

        private RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline);
        }
    }
}
