// Stand-in for Minecraft's DataComponentMap: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core.component;

import java.util.Map;

/** The extra data on an item stack (name, enchantments ...); compared by value. The stand-in items carry none. */
public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<String, Object> values;

    private DataComponentMap(Map<String, Object> values) {
        this.values = Map.copyOf(values);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap m && m.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
