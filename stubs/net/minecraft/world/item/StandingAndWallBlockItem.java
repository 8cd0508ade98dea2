// Stand-in for Minecraft's StandingAndWallBlockItem: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An item placing a standing block on floors and its wall variant on walls (torches). */
public class StandingAndWallBlockItem extends BlockItem {
    private final Block wallBlock;

    public StandingAndWallBlockItem(Block standing, Block wall, Properties properties) {
        super(standing, properties);
        this.wallBlock = wall;
        BY_BLOCK.put(wall, this);
    }

    /** Tries the looked-at directions nearest first: down gives the standing block, a side the wall block. */
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState wall = wallBlock.getStateForPlacement(context);
        for (Direction d : context.getNearestLookingDirections()) {
            if (d == Direction.UP) continue;
            BlockState candidate = d == Direction.DOWN ? getBlock().getStateForPlacement(context) : wall;
            if (candidate != null && canPlace(context, candidate)) return candidate;
        }
        return null;
    }
}
