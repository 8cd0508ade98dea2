// Stand-in for NeoForge's RenderLevelStageEvent: a plain version written from the mod's calls, for running the mod off the game.
// The host posts e.g. new RenderLevelStageEvent.AfterTranslucentBlocks(poseStack, projectionMatrix) once per frame on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public abstract class RenderLevelStageEvent {
    private final PoseStack poseStack;
    private final Matrix4f projectionMatrix;

    protected RenderLevelStageEvent(PoseStack poseStack, Matrix4f projectionMatrix) {
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static class AfterSky extends RenderLevelStageEvent {
        public AfterSky(PoseStack poseStack, Matrix4f projectionMatrix) { super(poseStack, projectionMatrix); }
    }

    public static class AfterTranslucentBlocks extends RenderLevelStageEvent {
        public AfterTranslucentBlocks(PoseStack poseStack, Matrix4f projectionMatrix) { super(poseStack, projectionMatrix); }
    }
}
