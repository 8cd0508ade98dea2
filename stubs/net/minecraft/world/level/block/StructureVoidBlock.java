// Stand-in for Minecraft's StructureVoidBlock: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

/** Structure void: an invisible, replaceable marker without collision. */
public class StructureVoidBlock extends Block {
    public StructureVoidBlock(Properties properties) {
        super(properties.shape(Block.box(5, 5, 5, 11, 11, 11)));
    }
}
