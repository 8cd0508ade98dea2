// Stand-in for Minecraft's ComparatorMode: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

/** Values for a comparator's mode, in right-click cycle order; toString is the lowercase serialized name. */
public enum ComparatorMode {
    COMPARE, SUBTRACT;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
