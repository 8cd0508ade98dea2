// Stand-in for Minecraft's BasePressurePlateBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Pressure plates (none registered here; the class exists for type checks). */
public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(Properties properties) {
        super(properties);
    }
}
