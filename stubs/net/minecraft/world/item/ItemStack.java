// Stand-in for Minecraft's ItemStack: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A count of one item with its data components (e.g. a custom name). Mutable (shrink/grow/setCount/set); equality is
 * identity, as in the game, so compare contents with {@link #isSameItemSameComponents}. A stack with count 0 or of
 * air is empty.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public int getMaxStackSize() {
        // Ignores a max-stack-size component on the stack, which the game reads.
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components = components;
        return copy;
    }

    /** Takes n (or what there is) off this stack and returns them as a new stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** The custom name if it has one, else the item's name. */
    public Component getHoverName() {
        Component custom = components.get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName();
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    /** Sets a component (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = components.get(type);
        if (this != EMPTY) components = components.with(type, value);
        return previous;
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Two empty stacks can differ here by components; in the game any two empty stacks match.
        return a.getItem() == b.getItem() && a.getComponents().equals(b.getComponents());
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
