// Stand-in for Minecraft's StairBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stairs: FACING is the player's facing when placed (the tall side is on that side); HALF is TOP when the click was
 * on an underside or the upper half of a side. SHAPE stays straight (neighbours are not looked at).
 */
public class StairBlock extends Block {
    public StairBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
        builder.add(BlockStateProperties.HALF);
        // Minecraft also has WATERLOGGED; this stub omits it.
        builder.add(BlockStateProperties.STAIRS_SHAPE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        BlockPos pos = context.getClickedPos();
        boolean bottom = face != Direction.DOWN
                && (face == Direction.UP || context.getClickLocation().y - pos.getY() <= 0.5);
        return defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection())
                .setValue(BlockStateProperties.HALF, bottom ? Half.BOTTOM : Half.TOP)
                .setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.STRAIGHT);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        boolean top = state.getValue(BlockStateProperties.HALF) == Half.TOP;
        VoxelShape slab = top ? Block.box(0, 8, 0, 16, 16, 16) : Block.box(0, 0, 0, 16, 8, 16);
        return Shapes.or(slab, sideBox(state.getValue(BlockStateProperties.HORIZONTAL_FACING), 8,
                top ? 0 : 8, top ? 8 : 16, 0, 16));
    }
}
