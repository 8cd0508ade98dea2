// Stand-in for Minecraft's TagKey: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Names a tag (a set of registry entries); membership is declared by the entries themselves. */
public record TagKey<T>(ResourceKey<?> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<?> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
