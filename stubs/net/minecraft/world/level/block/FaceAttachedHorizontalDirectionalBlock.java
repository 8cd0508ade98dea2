// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Lever / button base: fixed to a floor, ceiling or wall (FACE), turned by FACING, switched by POWERED. The block it
 * is fixed to must have a solid face toward it.
 */
public abstract class FaceAttachedHorizontalDirectionalBlock extends Block {
    private final double thickness;

    /**
     * Minecraft's constructor takes no thickness; there levers and buttons each define their own
     * shapes.
     */
    protected FaceAttachedHorizontalDirectionalBlock(Properties properties, double thickness) {
        super(properties);
        this.thickness = thickness;
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.ATTACH_FACE);
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
        builder.add(BlockStateProperties.POWERED);
    }

    /** The direction from the support toward this block. */
    protected static Direction getConnectedDirection(BlockState state) {
        return switch (state.getValue(BlockStateProperties.ATTACH_FACE)) {
            case CEILING -> Direction.DOWN;
            case FLOOR -> Direction.UP;
            case WALL -> state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        };
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return sideBox(getConnectedDirection(state).getOpposite(), thickness, 4, 12, 4, 12);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction connected = getConnectedDirection(state);
        return isFaceSturdy(level, pos.relative(connected.getOpposite()), connected);
    }

    /** The first looked-at direction with a support: floor/ceiling facing the player's way, or a wall. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        for (Direction d : context.getNearestLookingDirections()) {
            BlockState state;
            if (d.getAxis() == Direction.Axis.Y) {
                state = defaultBlockState()
                        .setValue(BlockStateProperties.ATTACH_FACE, d == Direction.UP ? AttachFace.CEILING : AttachFace.FLOOR)
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
            } else {
                state = defaultBlockState().setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL)
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, d.getOpposite());
            }
            if (state.canSurvive(context.getLevel(), context.getClickedPos())) return state;
        }
        return null;
    }
}
