// Stand-in for Minecraft's DataComponentType: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core.component;

/** The key of one kind of item-stack data, e.g. DataComponents.CUSTOM_NAME; T is the value's type. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
