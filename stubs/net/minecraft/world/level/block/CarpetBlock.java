// Stand-in for Minecraft's CarpetBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A carpet: a 1/16 plate that needs a non-air block below. */
public class CarpetBlock extends Block {
    public CarpetBlock(Properties properties) {
        super(properties.shape(Block.box(0, 0, 0, 16, 1, 16)));
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !level.isEmptyBlock(pos.below());
    }
}
