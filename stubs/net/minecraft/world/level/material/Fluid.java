// Stand-in for Minecraft's Fluid: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A kind of fluid (water, flowing water, lava ...) with the tags it belongs to. */
public class Fluid {
    private final String name;
    private final boolean source;
    private final Set<TagKey<Fluid>> tags;

    public Fluid(String name, boolean source, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.source = source;
        this.tags = Set.copyOf(tags);
    }

    public boolean isSource() {
        return source;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
