// Stand-in for Minecraft's LongTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** An NBT long. */
public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }
}
