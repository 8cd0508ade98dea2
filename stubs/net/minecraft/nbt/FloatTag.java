// Stand-in for Minecraft's FloatTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** An NBT float. */
public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }
}
