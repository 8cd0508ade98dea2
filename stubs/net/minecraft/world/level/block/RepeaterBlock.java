// Stand-in for Minecraft's RepeaterBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A repeater; right-clicking cycles DELAY 1..4. */
public class RepeaterBlock extends DiodeBlock {
    public RepeaterBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.DELAY);
    }
}
