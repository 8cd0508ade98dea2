// Stand-in for Minecraft's SlabType: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

/** Values for the placement of a slab; toString is the lowercase serialized name. */
public enum SlabType {
    TOP, BOTTOM, DOUBLE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
