// Stand-in for Minecraft's LadderBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ladder on a wall; FACING points away from the wall, which must have a solid face. */
public class LadderBlock extends Block {
    public LadderBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        // Minecraft also has WATERLOGGED; this stub omits it.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return sideBox(state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite(), 3, 0, 16, 0, 16);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return isFaceSturdy(level, pos.relative(facing.getOpposite()), facing);
    }

    /** Faces the clicked side's wall if it can, else the first looked-at wall it can hang on. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        if (!context.replacingClickedOnBlock()) {
            BlockState clicked = context.getLevel().getBlockState(
                    context.getClickedPos().relative(context.getClickedFace().getOpposite()));
            if (clicked.is(this) && clicked.getValue(BlockStateProperties.HORIZONTAL_FACING) == context.getClickedFace()) {
                return null;
            }
        }
        for (Direction d : context.getNearestLookingDirections()) {
            if (d.getAxis().isHorizontal()) {
                BlockState state = defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, d.getOpposite());
                if (state.canSurvive(context.getLevel(), context.getClickedPos())) return state;
            }
        }
        return null;
    }
}
