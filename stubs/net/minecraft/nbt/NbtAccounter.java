// Stand-in for Minecraft's NbtAccounter: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

/** A byte budget for reading NBT. */
public class NbtAccounter {
    /**
     * Only stores the quota. The game's accounter also counts the bytes read.
     */
    private final long quota;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public long getQuota() {
        return quota;
    }
}
