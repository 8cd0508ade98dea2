// Stand-in for Minecraft's LevelReader: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** Read access to a world, as block rules such as canSurvive see it. */
public interface LevelReader extends BlockGetter {
    boolean isEmptyBlock(BlockPos pos);
}
