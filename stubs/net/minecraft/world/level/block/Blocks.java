// Stand-in for Minecraft's Blocks: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * The registered blocks: the ones the mod names plus a small set to build with. Hardness is the game's (stone 1.5,
 * dirt 0.5, bedrock and portals -1 = unbreakable, plants/torches/redstone parts 0).
 */
public final class Blocks {
    /**
     * Registers one instance per block kind in the built-in block registry when the class loads,
     * each with fixed hardness, light, shape and collision settings.
     */
    public static final Block AIR = register("air", new AirBlock(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f).tags(BlockTags.MINEABLE_WITH_PICKAXE)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0f).tags(BlockTags.MINEABLE_WITH_PICKAXE)));
    /**
     * Tags here are fixed in code and only the listed ones apply, unlike the game, which loads
     * block tags from data packs; dirt, for one, is not shovel-mineable in this stub.
     */
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0f)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().strength(2.0f)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(Properties.of().strength(2.0f)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.of().strength(2.0f)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor",
            new TrapDoorBlock(Properties.of().strength(3.0f).notConductor()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.of().strength(2.0f)));
    public static final Block WHITE_GLAZED_TERRACOTTA = register("white_glazed_terracotta",
            new GlazedTerracottaBlock(Properties.of().strength(1.4f).tags(BlockTags.MINEABLE_WITH_PICKAXE)));
    public static final Block WHITE_CARPET = register("white_carpet", new CarpetBlock(Properties.of().strength(0.1f)));
    public static final Block TORCH = register("torch",
            new TorchBlock(Properties.of().noCollision().instabreak().lightLevel(14).shape(Block.box(6, 0, 6, 10, 10, 10))));
    public static final Block WALL_TORCH = register("wall_torch",
            new WallTorchBlock(Properties.of().noCollision().instabreak().lightLevel(14)));
    /**
     * This stub gives the redstone torch no light, while the game's lit redstone torch emits level
     * 7.
     */
    public static final Block REDSTONE_TORCH = register("redstone_torch",
            new RedstoneTorchBlock(Properties.of().noCollision().instabreak().shape(Block.box(6, 0, 6, 10, 10, 10))));
    public static final Block LADDER = register("ladder", new LadderBlock(Properties.of().strength(0.4f).notConductor()));
    public static final Block REPEATER = register("repeater", new RepeaterBlock(Properties.of().instabreak()));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.of().instabreak()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollision().strength(0.5f)));
    public static final Block STONE_BUTTON = register("stone_button",
            new ButtonBlock(Properties.of().noCollision().strength(0.5f)));
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock(Properties.of().strength(0.8f)));
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector",
            new DaylightDetectorBlock(Properties.of().strength(0.2f)));
    public static final Block SCAFFOLDING = register("scaffolding",
            new ScaffoldingBlock(Properties.of().instabreak().notConductor()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Fluids.FLOWING_WATER,
            Properties.of().noCollision().replaceable().strength(100.0f).shape(net.minecraft.world.phys.shapes.Shapes.empty())));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Fluids.FLOWING_LAVA,
            Properties.of().noCollision().replaceable().strength(100.0f).lightLevel(15)
                    .shape(net.minecraft.world.phys.shapes.Shapes.empty())));
    /**
     * The bubble column is a water LiquidBlock in this stub; in the game it is its own block
     * class, not a LiquidBlock.
     */
    public static final Block BUBBLE_COLUMN = register("bubble_column", new LiquidBlock(Fluids.WATER, Fluids.FLOWING_WATER,
            Properties.of().noCollision().replaceable().shape(net.minecraft.world.phys.shapes.Shapes.empty())));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().noCollision().replaceable().instabreak()
            .lightLevel(15).shape(Block.box(0, 0, 0, 16, 1, 16)).tags(BlockTags.FIRE)));
    public static final Block CACTUS = register("cactus", new CactusBlock(Properties.of().strength(0.4f)));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(Properties.of().noCollision().instabreak()));
    public static final Block SHORT_GRASS = register("short_grass",
            new TallGrassBlock(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block STRUCTURE_VOID = register("structure_void",
            new StructureVoidBlock(Properties.of().noCollision().replaceable().instabreak()));
    public static final Block NETHER_PORTAL = register("nether_portal",
            new Block(Properties.of().noCollision().strength(-1.0f).lightLevel(11).shape(Block.box(0, 0, 6, 16, 16, 10))));
    public static final Block END_PORTAL = register("end_portal",
            new Block(Properties.of().noCollision().strength(-1.0f).lightLevel(15).shape(Block.box(0, 6, 0, 16, 12, 16))));
    public static final Block END_GATEWAY = register("end_gateway",
            new Block(Properties.of().noCollision().strength(-1.0f).lightLevel(15)));

    private Blocks() {
    }

    private static <B extends Block> B register(String path, B block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), block);
    }
}
