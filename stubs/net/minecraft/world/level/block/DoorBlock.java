// Stand-in for Minecraft's DoorBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Doors (no door block is registered here; the class exists for type checks). */
public class DoorBlock extends Block {
    /**
     * Unlike Minecraft, declares no door properties.
     */
    public DoorBlock(Properties properties) {
        super(properties);
    }
}
