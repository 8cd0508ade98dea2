// Stand-in for Minecraft's ScaffoldingBlock: a plain version written from the mod's calls, for running the mod off the game.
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Scaffolding: DISTANCE is 0 on a solid top face, the distance of scaffolding below it, or one more than a
 * neighbour's sideways; it cannot stand at 7. A scaffolding item can be placed into scaffolding (see
 * ScaffoldingBlockItem). Distances are computed when placed, not updated afterwards.
 */
public class ScaffoldingBlock extends Block {
    public static final int MAX_DISTANCE = 7;

    public ScaffoldingBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.STABILITY_DISTANCE, MAX_DISTANCE)
                .setValue(BlockStateProperties.BOTTOM, false));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.STABILITY_DISTANCE);
        // Minecraft also has WATERLOGGED; this stub omits it.
        builder.add(BlockStateProperties.BOTTOM);
    }

    public static int getDistance(BlockGetter level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        int distance = MAX_DISTANCE;
        if (below.getBlock() instanceof ScaffoldingBlock) {
            distance = below.getValue(BlockStateProperties.STABILITY_DISTANCE);
        } else if (isFaceSturdy(level, pos.below(), Direction.UP)) {
            return 0;
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState side = level.getBlockState(pos.relative(d));
            if (side.getBlock() instanceof ScaffoldingBlock) {
                distance = Math.min(distance, side.getValue(BlockStateProperties.STABILITY_DISTANCE) + 1);
            }
        }
        return distance;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        int distance = getDistance(context.getLevel(), pos);
        boolean bottom = distance != 0 && !(context.getLevel().getBlockState(pos.below()).getBlock() instanceof ScaffoldingBlock);
        return defaultBlockState().setValue(BlockStateProperties.STABILITY_DISTANCE, distance)
                .setValue(BlockStateProperties.BOTTOM, bottom);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return getDistance(level, pos) < MAX_DISTANCE;
    }

    /** Scaffolding in hand can go into scaffolding. */
    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return context.getItemInHand().getItem() == asItem();
    }

    /** Top plate and four corner legs. */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Minecraft's collision depends on the entity, solid only from above, else passable; this
        // shape is fixed.
        return Shapes.or(Block.box(0, 14, 0, 16, 16, 16), Block.box(0, 0, 0, 2, 16, 2), Block.box(14, 0, 0, 16, 16, 2),
                Block.box(0, 0, 14, 2, 16, 16), Block.box(14, 0, 14, 16, 16, 16));
    }
}
