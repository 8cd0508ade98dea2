// Stand-in for Minecraft's LiquidBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Water or lava. LEVEL 0 is a source, 1-7 flowing (amount 8 - level), 8-15 falling. No outline or collision; the
 * fluid does not spread by itself.
 */
public class LiquidBlock extends Block {
    private final Fluid source;
    private final Fluid flowing;

    /**
     * Minecraft takes one FlowingFluid here; this stub takes source and flowing apart.
     */
    public LiquidBlock(Fluid source, Fluid flowing, Properties properties) {
        super(properties);
        this.source = source;
        this.flowing = flowing;
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.LEVEL);
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        int level = state.getValue(BlockStateProperties.LEVEL);
        if (level == 0) return new FluidState(source, 8);
        return new FluidState(flowing, level >= 8 ? 8 : 8 - level);
    }
}
