// Stand-in for Minecraft's ItemLike: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything with an item form (items, blocks). */
public interface ItemLike {
    Item asItem();
}
