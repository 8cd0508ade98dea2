// Stand-in for Minecraft's HolderLookup: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core;

/** Lookup of registry entries; only its Provider type is used (handed to BlockEntity saving). */
public interface HolderLookup {
    /** Access to all registries while saving or loading data. */
    interface Provider {
    }
}
