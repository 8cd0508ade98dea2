// Stand-in for Minecraft's MouseButtonEvent input record: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
