// Stand-in for Minecraft's BuiltInRegistries: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** The block and item registries, both defaulting to minecraft:air; the first lookup loads Blocks and Items. */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK =
            new DefaultedRegistry<>(Identifier.withDefaultNamespace("air"), BuiltInRegistries::bootstrap);
    public static final DefaultedRegistry<Item> ITEM =
            new DefaultedRegistry<>(Identifier.withDefaultNamespace("air"), BuiltInRegistries::bootstrap);

    private BuiltInRegistries() {
    }

    /** Loads Items (which loads Blocks first); each class registers its entries while loading. */
    private static void bootstrap() {
        // Runs lazily on first lookup; Minecraft bootstraps all registries at startup.
        try {
            Class.forName(Items.class.getName(), true, Items.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
