// Stand-in for Minecraft's Camera: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    public Vec3 position() {
        return position;
    }

    /** Host: move the camera (outlines are drawn relative to it). */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
