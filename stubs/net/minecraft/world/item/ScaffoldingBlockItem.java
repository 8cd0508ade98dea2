// Stand-in for Minecraft's ScaffoldingBlockItem: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Scaffolding's item. Clicking scaffolding extends it: upward (or, clicking its top, toward the player's facing) to
 * the first free spot, at most 7 blocks sideways; sneaking extends along the clicked face instead. Elsewhere it needs
 * a stable spot (distance < 7).
 */
public class ScaffoldingBlockItem extends BlockItem {
    public ScaffoldingBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        if (!level.getBlockState(pos).is(getBlock())) {
            return ScaffoldingBlock.getDistance(level, pos) >= ScaffoldingBlock.MAX_DISTANCE ? null : context;
        }
        Direction dir;
        if (context.isSecondaryUseActive()) {
            dir = context.isInside() ? context.getClickedFace().getOpposite() : context.getClickedFace();
        } else {
            dir = context.getClickedFace() == Direction.UP ? context.getHorizontalDirection() : Direction.UP;
        }
        BlockPos cursor = pos.relative(dir);
        int sideways = 0;
        // Stops at the build limit on both sides, silently; the game checks only on the server and
        // warns.
        while (sideways < ScaffoldingBlock.MAX_DISTANCE && !level.isOutsideBuildHeight(cursor)) {
            BlockState state = level.getBlockState(cursor);
            if (!state.is(getBlock())) {
                return state.canBeReplaced(context) ? BlockPlaceContext.at(context, cursor, dir) : null;
            }
            cursor = cursor.relative(dir);
            if (dir.getAxis().isHorizontal()) sideways++;
        }
        return null;
    }
}
