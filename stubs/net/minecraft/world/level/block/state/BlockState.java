// Stand-in for Minecraft's BlockState: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One block with one value for each of its properties. States are shared (one object per combination, made by the
 * Block), so == and equals agree. The predicates ask the Block, which decides from the values.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made only by {@link Block}; values are in the block's property order (sorted by name). */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    /** The state with the next value of the property (wrapping), as a right-click cycles it. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        int index = possible.indexOf(getValue(property));
        return setValue(property, possible.get((index + 1) % possible.size()));
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isInTag(tag);
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean canBeReplaced() {
        return block.isReplaceable();
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return block.canBeReplaced(this, context);
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        List<AABB> boxes = getCollisionShape(level, pos).toAabbs();
        return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1));
    }

    /** Solid when the collision shape is at least nearly a block (average side >= 0.73, or full height). */
    public boolean isSolid() {
        // This is worked out on every call; the game caches it per state and lets block properties
        // force it on or off.
        VoxelShape shape = getCollisionShape(null, BlockPos.ZERO);
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        double avg = ((b.maxX - b.minX) + (b.maxY - b.minY) + (b.maxZ - b.minZ)) / 3.0;
        return avg >= 0.7291666666666666 || (b.maxY - b.minY) >= 1.0;
    }

    public boolean blocksMotion() {
        // The game's blocksMotion also returns false for cobweb and bamboo sapling, whatever their
        // shape; here it is always isSolid.
        return isSolid();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return block.isConductor() && isCollisionShapeFullBlock(level, pos);
    }

    /** Hardness: seconds-ish to break by hand; 0 breaks at once, negative never breaks. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.getHardness();
    }

    public int getLightEmission() {
        return block.getLightEmission(this);
    }

    public BlockState rotate(Rotation rotation) {
        return block.rotate(this, rotation);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
        return block.getCloneItemStack(level, pos, this, includeData);
    }

    /** "ns:id" or "ns:id[name=value,...]" with the properties sorted by name. */
    @Override
    public String toString() {
        // The game prints the block as "Block{ns:id}" before the brackets, so its text differs
        // from the bare id given here.
        StringBuilder sb = new StringBuilder(BuiltInRegistries.BLOCK.getKey(block).toString());
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(valueName(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) {
        return property.getName(value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof BlockState s && s.block == block && s.values.equals(values));
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }
}
