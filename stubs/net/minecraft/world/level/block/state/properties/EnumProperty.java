// Stand-in for Minecraft's EnumProperty: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** A property over (some of) an enum's constants; values serialize as the lowercase constant name. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz, values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, Arrays.asList(values));
    }

    @Override
    public String getName(T value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
