// Stand-in for Minecraft's ByteArrayTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

import java.util.Arrays;

/** An NBT byte array (the tag owns the array it is given). */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte[] getAsByteArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return 7;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Minecraft prints SNBT, such as [B;1B,2B], not this list form.
        return Arrays.toString(data);
    }
}
