// Stand-in for Minecraft's DoubleTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** An NBT double. */
public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }
}
