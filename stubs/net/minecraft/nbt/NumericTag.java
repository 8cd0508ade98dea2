// Stand-in for Minecraft's NumericTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** A number tag; CompoundTag's getInt/getLong/getShort read any of them, converting like a Java cast. */
public interface NumericTag extends Tag {
    Number box();
}
