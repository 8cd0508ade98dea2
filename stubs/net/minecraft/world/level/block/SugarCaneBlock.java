// Stand-in for Minecraft's SugarCaneBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Sugar cane: on sugar cane, or on dirt, grass or sand with water beside that block. */
public class SugarCaneBlock extends Block {
    public SugarCaneBlock(Properties properties) {
        super(properties.shape(Block.box(2, 0, 2, 14, 16, 14)));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.AGE_15);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        if (below.is(this)) return true;
        // Minecraft takes any dirt- or sand-tagged block, and frosted ice beside.
        if (!below.is(Blocks.DIRT) && !below.is(Blocks.GRASS_BLOCK) && !below.is(Blocks.SAND)) return false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getFluidState(pos.below().relative(d)).is(FluidTags.WATER)) return true;
        }
        return false;
    }
}
