// Stand-in for NeoForge's RenderLevelStageEvent: a plain version written from the mod's calls, for running the mod off the game.
// The host posts e.g. new RenderLevelStageEvent.AfterTranslucentBlocks(poseStack) once per frame on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

public abstract class RenderLevelStageEvent {
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public static class AfterSky extends RenderLevelStageEvent {
        public AfterSky(PoseStack poseStack) { super(poseStack); }
    }

    public static class AfterTranslucentBlocks extends RenderLevelStageEvent {
        public AfterTranslucentBlocks(PoseStack poseStack) { super(poseStack); }
    }
}
