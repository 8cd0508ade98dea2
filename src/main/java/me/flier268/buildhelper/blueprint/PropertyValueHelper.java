/*
 * Reads and sets block state property values through raw Property types, so callers holding a
 * wildcard Property<?> can get a value's name or build a changed state.
 */
package me.flier268.buildhelper.blueprint;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

final class PropertyValueHelper {
    private PropertyValueHelper() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static String getPropertyValue(BlockState state, Property<?> property) {
        // The raw type removes the wildcard, so getValue and getName can take the same value.
        Property rawProperty = property;
        Comparable value = state.getValue(rawProperty);
        return rawProperty.getName(value);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static BlockState withProperty(BlockState state, Property<?> property, Comparable value) {
        // The value's type is not checked here, so it must be one this property accepts.
        Property rawProperty = property;
        return (BlockState) state.setValue(rawProperty, value);
    }
}
