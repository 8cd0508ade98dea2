// Stand-in for Minecraft's NbtIo: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.ShortBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

/**
 * Reads and writes gzip-compressed NBT files. The file format itself is handled by net.kyori:adventure-nbt; this
 * class only converts between its tags and ours. Streams are left open.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Unlike this stub, the game's writeCompressed and readCompressed open their wrapping stream
     * in a try-with-resources and so close the given stream when done.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        BinaryTagIO.writer().write((CompoundBinaryTag) toKyori(tag), out, BinaryTagIO.Compression.GZIP);
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        // Only the quota reaches the kyori reader; the game's NbtAccounter also caps nesting
        // depth, which this stub's accounter does not track.
        BinaryTagIO.Reader reader = accounter.getQuota() == Long.MAX_VALUE
                ? BinaryTagIO.unlimitedReader() : BinaryTagIO.reader(accounter.getQuota());
        return (CompoundTag) fromKyori(reader.read(in, BinaryTagIO.Compression.GZIP));
    }

    private static BinaryTag toKyori(Tag tag) {
        if (tag instanceof ByteTag t) return ByteBinaryTag.byteBinaryTag(t.value());
        if (tag instanceof ShortTag t) return ShortBinaryTag.shortBinaryTag(t.value());
        if (tag instanceof IntTag t) return IntBinaryTag.intBinaryTag(t.value());
        if (tag instanceof LongTag t) return LongBinaryTag.longBinaryTag(t.value());
        if (tag instanceof FloatTag t) return FloatBinaryTag.floatBinaryTag(t.value());
        if (tag instanceof DoubleTag t) return DoubleBinaryTag.doubleBinaryTag(t.value());
        if (tag instanceof StringTag t) return StringBinaryTag.stringBinaryTag(t.value());
        if (tag instanceof ByteArrayTag t) return ByteArrayBinaryTag.byteArrayBinaryTag(t.getAsByteArray());
        if (tag instanceof IntArrayTag t) return IntArrayBinaryTag.intArrayBinaryTag(t.getAsIntArray());
        if (tag instanceof LongArrayTag t) return LongArrayBinaryTag.longArrayBinaryTag(t.getAsLongArray());
        if (tag instanceof ListTag list) {
            ListBinaryTag.Builder<BinaryTag> b = ListBinaryTag.heterogeneousListBinaryTag();
            for (Tag t : list) b.add(toKyori(t));
            return b.build();
        }
        if (tag instanceof CompoundTag c) {
            CompoundBinaryTag.Builder b = CompoundBinaryTag.builder();
            for (String key : c.keySet()) b.put(key, toKyori(c.get(key)));
            return b.build();
        }
        throw new IllegalArgumentException("Unknown tag " + tag);
    }

    private static Tag fromKyori(BinaryTag tag) {
        if (tag instanceof ByteBinaryTag t) return ByteTag.valueOf(t.value());
        if (tag instanceof ShortBinaryTag t) return ShortTag.valueOf(t.value());
        if (tag instanceof IntBinaryTag t) return IntTag.valueOf(t.value());
        if (tag instanceof LongBinaryTag t) return LongTag.valueOf(t.value());
        if (tag instanceof FloatBinaryTag t) return FloatTag.valueOf(t.value());
        if (tag instanceof DoubleBinaryTag t) return DoubleTag.valueOf(t.value());
        if (tag instanceof StringBinaryTag t) return StringTag.valueOf(t.value());
        if (tag instanceof ByteArrayBinaryTag t) return new ByteArrayTag(t.value());
        if (tag instanceof IntArrayBinaryTag t) return new IntArrayTag(t.value());
        if (tag instanceof LongArrayBinaryTag t) return new LongArrayTag(t.value());
        if (tag instanceof ListBinaryTag list) {
            ListTag out = new ListTag();
            for (BinaryTag t : list.unwrapHeterogeneity()) out.add(fromKyori(t));
            return out;
        }
        if (tag instanceof CompoundBinaryTag c) {
            CompoundTag out = new CompoundTag();
            for (Map.Entry<String, ? extends BinaryTag> e : c) out.put(e.getKey(), fromKyori(e.getValue()));
            return out;
        }
        throw new IllegalArgumentException("Unsupported NBT tag " + tag.type());
    }
}
