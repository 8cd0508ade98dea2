// Stand-in for Minecraft's VegetationBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Plants that grow on dirt or grass. */
public abstract class VegetationBlock extends Block {
    protected VegetationBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // The game also accepts farmland and the other dirt-tagged blocks here.
        return below.is(Blocks.DIRT) || below.is(Blocks.GRASS_BLOCK);
    }
}
