// Stand-in for Minecraft's Block: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A kind of block: its settings ({@link Properties}), its state properties and default state, and the rules the
 * states answer with. Subclasses override the rules (placement state, shape, survival). On purpose Block declares no
 * method taking (BlockState, Level, BlockPos, Player, BlockHitResult): right-click behaviour lives in
 * MultiPlayerGameMode, so UsefulFunction.hasCustomOnUse finds no signature here.
 */
public class Block implements ItemLike {
    protected final Properties properties;
    private final List<Property<?>> stateProperties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        List<Property<?>> list = new ArrayList<>();
        createBlockStateDefinition(list);
        list.sort(Comparator.comparing(Property::getName));
        this.stateProperties = List.copyOf(list);
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) first.put(p, p.getPossibleValues().get(0));
        this.defaultState = stateFor(first);
    }

    /** Subclasses add their state properties here (called from the constructor). */
    protected void createBlockStateDefinition(List<Property<?>> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** The state with exactly these values, shared per combination. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) {
            ordered.put(p, values.get(p));
        }
        return states.computeIfAbsent(ordered, v -> new BlockState(this, v));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    // ---- identity ----

    public Identifier getId() {
        return BuiltInRegistries.BLOCK.getKey(this);
    }

    public String getDescriptionId() {
        Identifier id = getId();
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The block's name: its en_us translation, or else the id path in words ("oak_stairs" -> "Oak Stairs"). */
    public MutableComponent getName() {
        // Minecraft's own getName is a plain translatable; the fallback to the id path in words
        // exists only in this stub.
        return net.minecraft.network.chat.Component.translatableWithFallback(getDescriptionId(), words(getId().getPath()));
    }

    public static String words(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("[_/]")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        return sb.toString();
    }

    @Override
    public Item asItem() {
        Item air = Items.AIR; // loads Items, which makes the block items
        Item item = Item.BY_BLOCK.get(this);
        return item != null ? item : air;
    }

    public boolean isInTag(TagKey<Block> tag) {
        // Only tags given through Properties.tags count here; in Minecraft, tag membership comes
        // from loaded tag data.
        return properties.tags.contains(tag);
    }

    // ---- settings read by BlockState ----

    public boolean isAirBlock() {
        return properties.air;
    }

    public boolean isReplaceable() {
        return properties.replaceable;
    }

    public boolean isConductor() {
        return properties.conductor;
    }

    public float getHardness() {
        return properties.hardness;
    }

    /**
     * Light is one fixed number per block here, whatever the state; in Minecraft, lightLevel takes
     * a function of the state.
     */
    public int getLightEmission(BlockState state) {
        return properties.light;
    }

    // ---- rules, overridden by subclasses ----

    /** The state to place for this context, or null when it cannot be placed there. */
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** The outline shape in block-local coordinates. */
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.air ? Shapes.empty() : properties.shape;
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.collision ? getShape(state, level, pos) : Shapes.empty();
    }

    /** Replaceable blocks give way unless the placed item is this very block. */
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        if (!properties.replaceable) return false;
        ItemStack stack = context.getItemInHand();
        return stack.isEmpty() || stack.getItem() != asItem();
    }

    public FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    /** Turns FACING / HORIZONTAL_FACING / FACING_HOPPER and AXIS / HORIZONTAL_AXIS values. */
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Minecraft's default rotate returns the state unchanged and leaves turning to subclasses;
        // this stub turns every direction or axis property itself.
        for (Property<?> p : state.getProperties()) {
            if (p.getValueClass() == Direction.class) {
                @SuppressWarnings("unchecked")
                Property<Direction> dp = (Property<Direction>) p;
                Direction turned = rotation.rotate(state.getValue(dp));
                if (dp.getPossibleValues().contains(turned)) state = state.setValue(dp, turned);
            } else if (p.getValueClass() == Direction.Axis.class
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
                @SuppressWarnings("unchecked")
                Property<Direction.Axis> ap = (Property<Direction.Axis>) p;
                Direction.Axis axis = state.getValue(ap);
                if (axis != Direction.Axis.Y) {
                    state = state.setValue(ap, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
                }
            }
        }
        return state;
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(asItem());
    }

    /** What opens when a player uses this block (a container screen), or null; e.g. a chest. */
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    /** A box given in pixels (0..16), as block shapes are written. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /**
     * A box (pixels) lying against the block's face on {@code side}, {@code depth} thick. For a side face a1..a2 is
     * the height and b1..b2 the width along the face; for the top or bottom a1..a2 runs along x and b1..b2 along z.
     */
    protected static VoxelShape sideBox(Direction side, double depth, double a1, double a2, double b1, double b2) {
        return switch (side) {
            case DOWN -> box(a1, 0, b1, a2, depth, b2);
            case UP -> box(a1, 16 - depth, b1, a2, 16, b2);
            case NORTH -> box(b1, a1, 0, b2, a2, depth);
            case SOUTH -> box(b1, a1, 16 - depth, b2, a2, 16);
            case WEST -> box(0, a1, b1, depth, a2, b2);
            case EAST -> box(16 - depth, a1, b1, 16, a2, b2);
        };
    }

    /** True when the block at pos has a full face on the given side (something to hang a torch or ladder on). */
    public static boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        return Shapes.mergedFaceOccludes(state.getCollisionShape(level, pos), Shapes.empty(), side);
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }

    /** Settings of a block kind, built fluently: {@code Properties.of().strength(1.5f)}. */
    public static class Properties {
        float hardness = 0.0f;
        int light = 0;
        boolean collision = true;
        boolean replaceable = false;
        boolean air = false;
        boolean conductor = true;
        VoxelShape shape = Shapes.block();
        final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties of() {
            return new Properties();
        }

        /** Hardness; -1 for unbreakable. */
        public Properties strength(float hardness) {
            this.hardness = hardness;
            return this;
        }

        public Properties instabreak() {
            return strength(0.0f);
        }

        public Properties lightLevel(int light) {
            this.light = light;
            return this;
        }

        public Properties noCollision() {
            this.collision = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.air = true;
            this.collision = false;
            this.replaceable = true;
            return this;
        }

        public Properties notConductor() {
            this.conductor = false;
            return this;
        }

        /** Outline (and, unless noCollision, collision) shape for blocks whose shape does not depend on state. */
        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags.addAll(List.of(tags));
            return this;
        }
    }
}
