// Stand-in for Minecraft's PickaxeItem: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** A pickaxe: mines blocks tagged mineable/pickaxe at its speed, everything else at 1. */
public class PickaxeItem extends Item {
    private final float speed;

    public PickaxeItem(float speed, Properties properties) {
        super(properties);
        this.speed = speed;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state != null && state.is(BlockTags.MINEABLE_WITH_PICKAXE) ? speed : 1.0f;
    }
}
