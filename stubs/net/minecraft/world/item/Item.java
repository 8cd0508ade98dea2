// Stand-in for Minecraft's Item: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of item; identity is the kind (compare with ==). */
public class Item implements ItemLike {
    /** Block -> the item that places it, filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Identifier getId() {
        return BuiltInRegistries.ITEM.getKey(this);
    }

    public String getDescriptionId() {
        Identifier id = getId();
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The en_us translation of the description id, else the id path in words. */
    public Component getName() {
        // Untranslated names read as the id path in words here; the game shows the raw key.
        return Component.translatableWithFallback(getDescriptionId(), Block.words(getId().getPath()));
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Mining speed against a block; 1 for anything that is not a tool. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return 1.0f;
    }

    /** Using this item on a block when no block use took the click; nothing for a plain item. */
    public InteractionResult useOn(BlockPlaceContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    /** Item settings. */
    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
