// Stand-in for Minecraft's StringTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

import java.util.Objects;

/** An NBT string (never null). */
public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public StringTag copy() {
        return this;
    }
}
