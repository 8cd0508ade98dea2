// Stand-in for Minecraft's Frustum: a plain version written from the mod's calls, for running the mod off the game.
// No culling: isVisible is always true. The matrices and the camera position given to prepare are kept for inspection.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class Frustum {
    public final Matrix4f modelView;
    public final Matrix4f projection;
    public double camX, camY, camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        this.modelView = modelView;
        this.projection = projection;
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    /**
     * Never culls, unlike Minecraft's view-frustum test.
     */
    public boolean isVisible(AABB box) {
        return true;
    }
}
