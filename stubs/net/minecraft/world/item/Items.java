// Stand-in for Minecraft's Items: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The registered items: the item form of each placeable block in Blocks (same id), plus a stick and a pickaxe.
 * Water, lava, fire, bubble columns, portals and the wall torch have no item (their asItem() is AIR).
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_STAIRS = block(Blocks.OAK_STAIRS);
    public static final Item OAK_SLAB = block(Blocks.OAK_SLAB);
    public static final Item OAK_TRAPDOOR = block(Blocks.OAK_TRAPDOOR);
    public static final Item OAK_FENCE_GATE = block(Blocks.OAK_FENCE_GATE);
    public static final Item WHITE_GLAZED_TERRACOTTA = block(Blocks.WHITE_GLAZED_TERRACOTTA);
    public static final Item WHITE_CARPET = block(Blocks.WHITE_CARPET);
    public static final Item TORCH = register("torch",
            new StandingAndWallBlockItem(Blocks.TORCH, Blocks.WALL_TORCH, new Item.Properties()));
    public static final Item REDSTONE_TORCH = block(Blocks.REDSTONE_TORCH);
    public static final Item LADDER = block(Blocks.LADDER);
    public static final Item REPEATER = block(Blocks.REPEATER);
    public static final Item COMPARATOR = block(Blocks.COMPARATOR);
    public static final Item LEVER = block(Blocks.LEVER);
    public static final Item STONE_BUTTON = block(Blocks.STONE_BUTTON);
    public static final Item NOTE_BLOCK = block(Blocks.NOTE_BLOCK);
    public static final Item DAYLIGHT_DETECTOR = block(Blocks.DAYLIGHT_DETECTOR);
    public static final Item SCAFFOLDING = register("scaffolding",
            new ScaffoldingBlockItem(Blocks.SCAFFOLDING, new Item.Properties()));
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item CACTUS = block(Blocks.CACTUS);
    public static final Item SUGAR_CANE = block(Blocks.SUGAR_CANE);
    public static final Item SHORT_GRASS = block(Blocks.SHORT_GRASS);
    public static final Item STRUCTURE_VOID = block(Blocks.STRUCTURE_VOID);
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(6.0f, new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
    }
}
