// Stand-in for Minecraft's ButtonBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A button; right-clicking powers it (it stays pressed: nothing ticks here). */
public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public ButtonBlock(Properties properties) {
        super(properties, 2);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL));
    }
}
