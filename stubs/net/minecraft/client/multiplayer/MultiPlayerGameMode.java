// Stand-in for Minecraft's MultiPlayerGameMode: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The player's actions on the world: using items on blocks, breaking blocks, and inventory clicks. It acts on
 * {@code Minecraft.getInstance().player} and that player's level.
 *
 * <p>Breaking: a block needs N = {@code clamp(ceil(4 * hardness / tool speed), 1, 10)} continue calls after the
 * start (stone by hand: 6); the destroy stage climbs strictly with every continue (calls * 10 / N), and is -1 when
 * idle. N = 1, hardness 0 (fire, torches) and creative break on the first call; negative hardness (bedrock) never
 * progresses in survival (creative breaks it, as in the game). Broken blocks drop nothing.
 * Reach is checked like the server does (interaction range + 1).
 */
public class MultiPlayerGameMode {
    private BlockPos destroyBlockPos;
    private boolean isDestroying;
    private int destroyCalls;
    private int destroyNeeded;
    private int destroyStage = -1;
    private ItemStack carried = ItemStack.EMPTY;

    public MultiPlayerGameMode() {
    }

    private static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

    // ---- breaking ----

    public boolean isDestroying() {
        return isDestroying;
    }

    public int getDestroyStage() {
        return isDestroying ? destroyStage : -1;
    }

    /** Starts breaking (or, in creative or for a zero-hardness block, breaks at once). */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        LocalPlayer player = player();
        ClientLevel level = player.level();
        if (!player.isWithinBlockInteractionRange(pos, 1.0)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        float hardness = state.getDestroySpeed(level, pos);
        if (player.isCreative() || hardness == 0.0f) {
            stopDestroying();
            level.removeBlock(pos);
            return true;
        }
        if (!isDestroying || !pos.equals(destroyBlockPos)) {
            isDestroying = true;
            destroyBlockPos = pos.immutable();
            destroyCalls = 0;
            destroyStage = -1;
            float speed = player.getMainHandItem().getDestroySpeed(state);
            destroyNeeded = hardness < 0 ? Integer.MAX_VALUE
                    : Math.max(1, Math.min(10, (int) Math.ceil(4.0 * hardness / Math.max(speed, 0.01f))));
            if (destroyNeeded == 1) {
                level.removeBlock(pos);
                stopDestroying();
            }
        }
        return true;
    }

    /** One more tick of breaking the block at pos; starts over when pos is not the block being broken. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        // Creative breaks a block on every call here; the game waits a few ticks between creative
        // breaks, and after a survival break, before the next one starts.
        if (!isDestroying || !pos.equals(destroyBlockPos) || player().isCreative()) {
            return startDestroyBlock(pos, face);
        }
        ClientLevel level = player().level();
        if (level.getBlockState(pos).isAir()) {
            stopDestroying();
            return false;
        }
        if (destroyNeeded == Integer.MAX_VALUE) return true;
        destroyCalls++;
        if (destroyCalls >= destroyNeeded) {
            level.removeBlock(pos);
            stopDestroying();
        } else {
            destroyStage = destroyCalls * 10 / destroyNeeded;
        }
        return true;
    }

    public void stopDestroyBlock() {
        stopDestroying();
    }

    private void stopDestroying() {
        isDestroying = false;
        destroyBlockPos = null;
        destroyCalls = 0;
        destroyStage = -1;
    }

    // ---- using ----

    /**
     * Right-click on a block, in the game's order: unless the player sneaks while holding something, the block's own
     * use comes first (main hand only): a block with a screen (chest) opens {@code ContainerScreen} via
     * {@code Minecraft.setScreen}; a clickable block changes state (repeater delay 1..4, comparator mode, note 0..24,
     * lever/button powered, trapdoor and fence gate open, daylight detector inverted) and nothing is placed.
     * Otherwise a held BlockItem is placed (see BlockItem.place), and any other item's useOn runs. Out of reach gives
     * FAIL.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ClientLevel level = player.level();
        BlockPos pos = hit.getBlockPos();
        if (!player.isWithinBlockInteractionRange(pos, 1.0)) return InteractionResult.FAIL;
        ItemStack stack = player.getItemInHand(hand);
        boolean holdsSomething = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (hand == InteractionHand.MAIN_HAND && !(player.isShiftKeyDown() && holdsSomething)) {
            InteractionResult used = useBlock(level, pos);
            if (used.consumesAction()) return used;
        }
        if (stack.getItem() instanceof BlockItem blockItem) {
            return blockItem.place(new BlockPlaceContext(player, hand, stack, hit));
        }
        return stack.getItem().useOn(new BlockPlaceContext(player, hand, stack, hit));
    }

    private static InteractionResult useBlock(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        MenuProvider menu = state.getBlock().getMenuProvider(state, level, pos);
        if (menu != null) {
            Minecraft.getInstance().setScreen(new ContainerScreen(menu.getDisplayName()));
            return InteractionResult.SUCCESS;
        }
        BlockState changed = null;
        // A pressed button stays powered here, though in the game it turns off after a short
        // delay; iron trapdoors also open by hand here, unlike in the game.
        if (state.getBlock() instanceof RepeaterBlock) changed = state.cycle(BlockStateProperties.DELAY);
        else if (state.getBlock() instanceof ComparatorBlock) changed = state.cycle(BlockStateProperties.MODE_COMPARATOR);
        else if (state.getBlock() instanceof NoteBlock) changed = state.cycle(BlockStateProperties.NOTE);
        else if (state.getBlock() instanceof LeverBlock) changed = state.cycle(BlockStateProperties.POWERED);
        else if (state.getBlock() instanceof ButtonBlock) changed = state.setValue(BlockStateProperties.POWERED, true);
        else if (state.getBlock() instanceof DaylightDetectorBlock) changed = state.cycle(BlockStateProperties.INVERTED);
        else if (state.getBlock() instanceof TrapDoorBlock || state.getBlock() instanceof FenceGateBlock) {
            changed = state.cycle(BlockStateProperties.OPEN);
        }
        if (changed == null) return InteractionResult.PASS;
        level.setBlock(pos, changed);
        return InteractionResult.SUCCESS;
    }

    // ---- inventory ----

    /** The stack held on the mouse cursor between PICKUP clicks. */
    public ItemStack getCarried() {
        // The game keeps the cursor stack on the open container menu, not on the game mode.
        return carried;
    }

    /**
     * A click in the player's own inventory menu (containerId 0; other ids are ignored). Slot ids are the inventory
     * menu's: 0 crafting result and 1-4 crafting grid (not modelled, clicks ignored), 5-8 armor head..feet (inventory
     * 39..36), 9-35 main (inventory 9-35), 36-44 hotbar (inventory 0-8), 45 off hand (inventory 40), -999 outside.
     * <ul>
     * <li>PICKUP, button 0: take the whole slot onto the cursor, put the whole cursor down, merge equal items, or swap;
     * button 1: take half (rounded up) or put one down. At -999 the cursor stack (button 0) or one item (1) is thrown
     * away.</li>
     * <li>SWAP: button 0-8 swaps the slot with hotbar slot (inventory index) {@code button}, 40 with the off hand.</li>
     * <li>QUICK_MOVE: moves the slot's stack between hotbar and main inventory (armor and off hand go to main, then
     * hotbar), merging into equal stacks first.</li>
     * <li>THROW: drops one item (button 0) or the stack (1) from the slot; it is gone.</li>
     * <li>CLONE: in creative, puts a full stack of the slot's item on the cursor.</li>
     * <li>QUICK_CRAFT, PICKUP_ALL: ignored.</li>
     * </ul>
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        if (containerId != 0) return;
        if (player == null) player = player();
        Inventory inv = player.getInventory();
        if (slotId == -999) {
            if (clickType == ClickType.PICKUP && !carried.isEmpty()) {
                if (button == 0) carried = ItemStack.EMPTY;
                else carried.shrink(1);
            }
            return;
        }
        int index = inventoryIndex(slotId);
        if (index < 0) return;
        ItemStack slot = inv.getItem(index);
        // Any item can go into an armor slot here, in any count; the game's armor slots take only
        // matching equipment, one item each.
        switch (clickType) {
            case PICKUP -> pickup(inv, index, slot, button);
            case SWAP -> {
                if ((button >= 0 && button < Inventory.SELECTION_SIZE) || button == Inventory.SLOT_OFFHAND) {
                    inv.setItem(index, inv.getItem(button));
                    inv.setItem(button, slot);
                }
            }
            case QUICK_MOVE -> quickMove(inv, index);
            case THROW -> {
                if (!slot.isEmpty() && carried.isEmpty()) {
                    if (button == 0) slot.shrink(1);
                    else inv.setItem(index, ItemStack.EMPTY);
                }
            }
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && !slot.isEmpty()) {
                    carried = slot.copyWithCount(slot.getMaxStackSize());
                }
            }
            default -> {
            }
        }
    }

    /** Inventory-menu slot id -> Inventory index, or -1 for crafting slots and unknown ids. */
    public static int inventoryIndex(int slotId) {
        if (slotId >= 5 && slotId <= 8) return 39 - (slotId - 5);
        if (slotId >= 9 && slotId <= 35) return slotId;
        if (slotId >= 36 && slotId <= 44) return slotId - 36;
        if (slotId == 45) return Inventory.SLOT_OFFHAND;
        return -1;
    }

    private void pickup(Inventory inv, int index, ItemStack slot, int button) {
        if (carried.isEmpty()) {
            if (slot.isEmpty()) return;
            int take = button == 0 ? slot.getCount() : (slot.getCount() + 1) / 2;
            carried = slot.split(take);
            if (slot.isEmpty()) inv.setItem(index, ItemStack.EMPTY);
        } else if (slot.isEmpty()) {
            int put = button == 0 ? carried.getCount() : 1;
            inv.setItem(index, carried.split(put));
        } else if (ItemStack.isSameItemSameComponents(slot, carried)) {
            int room = slot.getMaxStackSize() - slot.getCount();
            int put = Math.min(room, button == 0 ? carried.getCount() : 1);
            slot.grow(put);
            carried.shrink(put);
        } else {
            inv.setItem(index, carried);
            carried = slot;
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    private static void quickMove(Inventory inv, int index) {
        ItemStack stack = inv.getItem(index);
        if (stack.isEmpty()) return;
        // Armor is never sent to its armor slot here; the game's inventory menu moves an armor
        // piece there first when that slot is empty.
        int[][] targets = index < Inventory.SELECTION_SIZE ? new int[][]{{9, 36}}
                : index < Inventory.INVENTORY_SIZE ? new int[][]{{0, 9}} : new int[][]{{9, 36}, {0, 9}};
        for (int[] range : targets) {
            for (int i = range[0]; i < range[1] && !stack.isEmpty(); i++) {
                ItemStack here = inv.getItem(i);
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
            for (int i = range[0]; i < range[1] && !stack.isEmpty(); i++) {
                if (inv.getItem(i).isEmpty()) {
                    inv.setItem(i, stack.copy());
                    stack.setCount(0);
                }
            }
        }
        if (stack.isEmpty()) inv.setItem(index, ItemStack.EMPTY);
    }
}
