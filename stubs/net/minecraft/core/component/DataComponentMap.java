// Stand-in for Minecraft's DataComponentMap: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable set of item-stack data (custom name ...), compared by value. */
public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public static DataComponentMap of(Map<DataComponentType<?>, Object> values) {
        return values.isEmpty() ? EMPTY : new DataComponentMap(Map.copyOf(values));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    /** A copy with this value set (null removes it). */
    public <T> DataComponentMap with(DataComponentType<T> type, T value) {
        Map<DataComponentType<?>, Object> changed = new LinkedHashMap<>(values);
        if (value == null) changed.remove(type);
        else changed.put(type, value);
        return of(changed);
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
