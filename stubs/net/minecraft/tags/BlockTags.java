// Stand-in for Minecraft's BlockTags: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/** Block tags; a block is in a tag when it was registered with it (see Blocks). */
public final class BlockTags {
    public static final ResourceKey<?> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("block"));
    public static final TagKey<Block> SIGNS = TagKey.create(REGISTRY, Identifier.withDefaultNamespace("signs"));
    public static final TagKey<Block> FIRE = TagKey.create(REGISTRY, Identifier.withDefaultNamespace("fire"));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagKey.create(REGISTRY, Identifier.withDefaultNamespace("mineable/pickaxe"));

    private BlockTags() {
    }
}
