// Stand-in for Minecraft's LeverBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A lever; right-clicking toggles POWERED. */
public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public LeverBlock(Properties properties) {
        super(properties, 6);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL));
    }
}
