// Stand-in for Minecraft's ShortTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** An NBT short. */
public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public ShortTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }
}
