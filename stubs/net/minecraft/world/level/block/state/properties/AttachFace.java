// Stand-in for Minecraft's AttachFace: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

/** Values for which face a lever or button is fixed to; toString is the lowercase serialized name. */
public enum AttachFace {
    FLOOR, WALL, CEILING;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
