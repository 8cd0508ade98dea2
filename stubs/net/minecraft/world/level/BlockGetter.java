// Stand-in for Minecraft's BlockGetter: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Read access to the blocks of a world. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);
}
