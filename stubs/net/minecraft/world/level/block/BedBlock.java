// Stand-in for Minecraft's BedBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Beds (no bed block is registered here; the class exists for type checks). */
public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }
}
