// Stand-in for Minecraft's CactusBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A cactus: stands on sand or cactus, with no solid block or lava beside it. */
public class CactusBlock extends Block {
    public CactusBlock(Properties properties) {
        super(properties.shape(Block.box(1, 0, 1, 15, 16, 15)));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.AGE_15);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Block.box(1, 0, 1, 15, 15, 15);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockState side = level.getBlockState(pos.relative(d));
            if (side.isSolid() || side.getFluidState().is(net.minecraft.tags.FluidTags.LAVA)) return false;
        }
        BlockState below = level.getBlockState(pos.below());
        // Only plain sand counts here; Minecraft accepts the whole sand tag, red sand included.
        return below.is(this) || below.is(Blocks.SAND);
    }
}
