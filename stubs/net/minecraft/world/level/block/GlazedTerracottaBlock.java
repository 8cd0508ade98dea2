// Stand-in for Minecraft's GlazedTerracottaBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Glazed terracotta: FACING opposite the player's facing. */
public class GlazedTerracottaBlock extends Block {
    public GlazedTerracottaBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                context.getHorizontalDirection().getOpposite());
    }
}
