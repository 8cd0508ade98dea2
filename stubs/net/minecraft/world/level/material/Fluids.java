// Stand-in for Minecraft's Fluids: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

/** The fluid kinds. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty", false, Set.of());
    public static final Fluid WATER = new Fluid("minecraft:water", true, Set.of(FluidTags.WATER));
    public static final Fluid FLOWING_WATER = new Fluid("minecraft:flowing_water", false, Set.of(FluidTags.WATER));
    public static final Fluid LAVA = new Fluid("minecraft:lava", true, Set.of(FluidTags.LAVA));
    public static final Fluid FLOWING_LAVA = new Fluid("minecraft:flowing_lava", false, Set.of(FluidTags.LAVA));

    private Fluids() {
    }
}
