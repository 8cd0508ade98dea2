// Stand-in for Minecraft's TallGrassBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Short grass: a replaceable plant. */
public class TallGrassBlock extends VegetationBlock {
    public TallGrassBlock(Properties properties) {
        super(properties.shape(Block.box(2, 0, 2, 14, 13, 14)));
    }
}
