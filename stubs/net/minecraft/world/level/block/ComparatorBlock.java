// Stand-in for Minecraft's ComparatorBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A comparator; right-clicking toggles MODE_COMPARATOR between compare and subtract. */
public class ComparatorBlock extends DiodeBlock {
    public ComparatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.MODE_COMPARATOR);
    }
}
