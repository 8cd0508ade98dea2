// Stand-in for Minecraft's NoteBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A note block; right-clicking cycles NOTE 0..24. */
public class NoteBlock extends Block {
    public NoteBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        // Unlike Minecraft, no INSTRUMENT property.
        builder.add(BlockStateProperties.NOTE);
        builder.add(BlockStateProperties.POWERED);
    }
}
