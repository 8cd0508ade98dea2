// Stand-in for Minecraft's GameRenderer: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}
