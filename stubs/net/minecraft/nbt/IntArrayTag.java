// Stand-in for Minecraft's IntArrayTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

import java.util.Arrays;

/** An NBT int array (the tag owns the array it is given). */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return 11;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.data, data);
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
