// Stand-in for Minecraft's ChestBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A single chest: faces the player when placed, holds a ChestBlockEntity, opens a container screen when used. */
public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock(Properties properties) {
        super(properties.shape(Block.box(1, 0, 1, 15, 14, 15)));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        // Only facing here; a Minecraft chest also has its double-chest type and waterlogging.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return () -> Component.translatableWithFallback("container.chest", "Chest");
    }
}
