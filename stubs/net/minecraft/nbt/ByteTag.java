// Stand-in for Minecraft's ByteTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** An NBT byte. */
public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }
}
