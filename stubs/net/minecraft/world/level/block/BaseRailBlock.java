// Stand-in for Minecraft's BaseRailBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Rails (none registered here; the class exists for type checks). */
public abstract class BaseRailBlock extends Block {
    protected BaseRailBlock(Properties properties) {
        super(properties);
    }
}
