// Stand-in for Minecraft's DiodeBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Repeater / comparator base: a thin plate on a solid top face. FACING is the input side, i.e. it is placed facing
 * the player, so the signal runs away from the player.
 */
public abstract class DiodeBlock extends Block {
    protected DiodeBlock(Properties properties) {
        super(properties.shape(Block.box(0, 0, 0, 16, 2, 16)));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
        builder.add(BlockStateProperties.POWERED);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                context.getHorizontalDirection().getOpposite());
    }
}
