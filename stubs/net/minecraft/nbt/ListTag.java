// Stand-in for Minecraft's ListTag: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * An NBT list of tags. Deliberately not a java.util.List (only Iterable), so Kotlin code can call {@code size()} as
 * the mod does.
 */
public class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    private ListTag(List<Tag> list) {
        this.list = list;
    }

    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public Iterator<Tag> iterator() {
        return list.iterator();
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>();
        for (Tag t : list) copied.add(t.copy());
        return new ListTag(copied);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // Java list text, not the game's SNBT form.
        return list.toString();
    }
}
