// Stand-in for Minecraft's Half: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

/** Values for the two halves of a stairs or trapdoor; toString is the lowercase serialized name. */
public enum Half {
    TOP, BOTTOM;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
