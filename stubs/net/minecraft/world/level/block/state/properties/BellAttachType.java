// Stand-in for Minecraft's BellAttachType: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

/** Values for how a bell hangs; toString is the lowercase serialized name. */
public enum BellAttachType {
    FLOOR, CEILING, SINGLE_WALL, DOUBLE_WALL;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
