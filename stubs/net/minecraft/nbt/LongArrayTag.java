// Stand-in for Minecraft's LongArrayTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

import java.util.Arrays;

/** An NBT long array (the tag owns the array it is given). */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return 12;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // Java array text, not the game's SNBT form.
        return Arrays.toString(data);
    }
}
