// Stand-in for Minecraft's FluidTags: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;

/** Fluid tags; a fluid is in a tag when it was created with it (see Fluids). */
public final class FluidTags {
    public static final ResourceKey<?> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("fluid"));
    public static final TagKey<Fluid> WATER = TagKey.create(REGISTRY, Identifier.withDefaultNamespace("water"));
    public static final TagKey<Fluid> LAVA = TagKey.create(REGISTRY, Identifier.withDefaultNamespace("lava"));

    private FluidTags() {
    }
}
