// Stand-in for Minecraft's DaylightDetectorBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A daylight detector; right-clicking toggles INVERTED. */
public class DaylightDetectorBlock extends Block {
    public DaylightDetectorBlock(Properties properties) {
        super(properties.shape(Block.box(0, 0, 0, 16, 6, 16)));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        // Only INVERTED here; Minecraft's detector also has POWER.
        builder.add(BlockStateProperties.INVERTED);
    }
}
