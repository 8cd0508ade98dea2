// Stand-in for Minecraft's Property: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed list of values; equal when name, kind and values are equal. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    /** The serialized name of a value, as written in "id[name=value]". */
    public abstract String getName(T value);

    /** Parses a serialized value; empty when it is not one of this property's values. */
    public Optional<T> getValue(String serialized) {
        for (T v : values) {
            if (getName(v).equals(serialized)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && p.getClass() == getClass() && p.name.equals(name) && p.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}";
    }
}
