// Stand-in for Minecraft's TrapDoorBlock: a plain version written from the mod's calls, for running the mod off the game.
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
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A trapdoor. Clicking a block's side: FACING is that side, HALF from the click height. Clicking a top or bottom:
 * FACING opposite the player's facing, HALF BOTTOM on a top face, TOP on an underside. Right-click toggles OPEN.
 */
public class TrapDoorBlock extends Block {
    public TrapDoorBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
        builder.add(BlockStateProperties.OPEN);
        builder.add(BlockStateProperties.HALF);
        // Minecraft also has WATERLOGGED; this stub omits it.
        builder.add(BlockStateProperties.POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Minecraft opens and powers a trapdoor placed beside a redstone signal; this places it
        // closed.
        BlockState state = defaultBlockState().setValue(BlockStateProperties.OPEN, false)
                .setValue(BlockStateProperties.POWERED, false);
        Direction face = context.getClickedFace();
        if (!context.replacingClickedOnBlock() && face.getAxis().isHorizontal()) {
            boolean top = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, face)
                    .setValue(BlockStateProperties.HALF, top ? Half.TOP : Half.BOTTOM);
        }
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite())
                .setValue(BlockStateProperties.HALF, face == Direction.UP ? Half.BOTTOM : Half.TOP);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.getValue(BlockStateProperties.OPEN)) {
            return sideBox(state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite(), 3, 0, 16, 0, 16);
        }
        return state.getValue(BlockStateProperties.HALF) == Half.TOP
                ? Block.box(0, 13, 0, 16, 16, 16) : Block.box(0, 0, 0, 16, 3, 16);
    }
}
