// Stand-in for Minecraft's Mth: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.util;

/** Small math helpers. */
public final class Mth {
    private Mth() {
    }

    public static int floor(double d) {
        return (int) Math.floor(d);
    }

    public static int floor(float f) {
        return (int) Math.floor(f);
    }
}
