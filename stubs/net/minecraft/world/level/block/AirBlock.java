// Stand-in for Minecraft's AirBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Empty space: no shape, replaceable. */
public class AirBlock extends Block {
    public AirBlock(Properties properties) {
        super(properties);
    }
}
