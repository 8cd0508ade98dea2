// Stand-in for Minecraft's RedstoneTorchBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A redstone torch (not a TorchBlock): needs a solid top face below; gives light 7 while lit. */
public class RedstoneTorchBlock extends Block {
    public RedstoneTorchBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.LIT);
    }

    @Override
    public int getLightEmission(BlockState state) {
        return state.getValue(BlockStateProperties.LIT) ? 7 : 0;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Minecraft needs only centre support below, as on a fence; not here.
        return isFaceSturdy(level, pos.below(), Direction.UP);
    }
}
