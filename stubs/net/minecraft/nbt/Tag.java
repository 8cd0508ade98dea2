// Stand-in for Minecraft's Tag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** An NBT value. Numeric and string tags are immutable records; lists, compounds and arrays copy deeply. */
public interface Tag {
    /** The NBT type id (1 byte ... 12 long array). */
    byte getId();

    Tag copy();
}
