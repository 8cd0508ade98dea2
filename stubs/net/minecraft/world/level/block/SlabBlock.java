// Stand-in for Minecraft's SlabBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A slab: TOP when the click was on an underside or the upper half of a side, else BOTTOM; placing the same slab into
 * a single slab makes it DOUBLE.
 */
public class SlabBlock extends Block {
    public SlabBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        // Minecraft also has WATERLOGGED; this stub omits it.
        builder.add(BlockStateProperties.SLAB_TYPE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        BlockState existing = context.getLevel().getBlockState(pos);
        if (existing.is(this)) {
            return existing.setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE);
        }
        Direction face = context.getClickedFace();
        boolean bottom = face != Direction.DOWN
                && (face == Direction.UP || context.getClickLocation().y - pos.getY() <= 0.5);
        return defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, bottom ? SlabType.BOTTOM : SlabType.TOP);
    }

    /** A single slab takes a second one of its kind clicked onto its open half. */
    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        SlabType type = state.getValue(BlockStateProperties.SLAB_TYPE);
        ItemStack stack = context.getItemInHand();
        if (type == SlabType.DOUBLE || stack.getItem() != asItem()) return false;
        if (!context.replacingClickedOnBlock()) return true;
        boolean upperHalf = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
        Direction face = context.getClickedFace();
        return type == SlabType.BOTTOM
                ? face == Direction.UP || (upperHalf && face.getAxis().isHorizontal())
                : face == Direction.DOWN || (!upperHalf && face.getAxis().isHorizontal());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (state.getValue(BlockStateProperties.SLAB_TYPE)) {
            case BOTTOM -> Block.box(0, 0, 0, 16, 8, 16);
            case TOP -> Block.box(0, 8, 0, 16, 16, 16);
            case DOUBLE -> Shapes.block();
        };
    }
}
