// Stand-in for Minecraft's TorchBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A standing torch: needs a solid top face below. */
public class TorchBlock extends Block {
    public TorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Minecraft needs only centre support below.
        return isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
