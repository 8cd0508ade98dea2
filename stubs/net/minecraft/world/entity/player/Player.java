// Stand-in for Minecraft's Player: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A player: 0.6 x 1.8 box, eyes 1.62 above the feet, an inventory whose selected hotbar slot is the main hand and
 * slot 40 the off hand, a creative flag, and a block reach of 4.5 (5.0 in creative).
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private boolean creative;

    protected Player(Level level) {
        super(level);
        // Joins the level on construction; in the game a player is added on entering the world.
        level.addPlayer(this);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    protected float getBbWidth() {
        return 0.6f;
    }

    @Override
    protected float getBbHeight() {
        return 1.8f;
    }

    @Override
    public float getEyeHeight() {
        // Fixed; lower when crouching in the game.
        return 1.62f;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.OFF_HAND ? inventory.getItem(Inventory.SLOT_OFFHAND) : inventory.getSelectedItem();
    }

    public double blockInteractionRange() {
        return creative ? 5.0 : 4.5;
    }

    /** True when the block's cube is closer to the eyes than reach + margin. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double margin) {
        double reach = blockInteractionRange() + margin;
        AABB box = new AABB(pos);
        double ex = getX(), ey = getEyeY(), ez = getZ();
        double dx = Math.max(Math.max(box.minX - ex, ex - box.maxX), 0);
        double dy = Math.max(Math.max(box.minY - ey, ey - box.maxY), 0);
        double dz = Math.max(Math.max(box.minZ - ez, ez - box.maxZ), 0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /** Shows a chat (overlay false) or action-bar (overlay true) message; see LocalPlayer for the record. */
    public void displayClientMessage(Component message, boolean overlay) {
    }
}
