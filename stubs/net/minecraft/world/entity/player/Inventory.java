// Stand-in for Minecraft's Inventory: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armor (feet, legs, chest, head), 40 off hand. The selected slot
 * (0-8) is the main hand.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + equipment.size();
    }

    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return slot < INVENTORY_SIZE ? items.get(slot) : equipment.get(slot - INVENTORY_SIZE);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else equipment.set(slot - INVENTORY_SIZE, stack);
    }

    /** The 36 hotbar + main slots (not armor or off hand), live. */
    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) throw new IllegalArgumentException("Invalid selected slot " + slot);
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /**
     * Gives a stack: tops up equal stacks first, then fills empty slots from 0 up. The given stack shrinks by what was
     * taken; returns true when all of it fitted.
     */
    public boolean add(ItemStack stack) {
        // Merges in slot order only; the game first tries the selected slot and the off hand.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
