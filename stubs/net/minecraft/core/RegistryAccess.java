// Stand-in for Minecraft's RegistryAccess: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core;

/** A world's registries as handed to data saving; the built-in registries are static here, so it carries nothing. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
