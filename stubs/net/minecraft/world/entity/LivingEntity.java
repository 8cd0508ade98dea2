// Stand-in for Minecraft's LivingEntity: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with hands. {@link #swinging}/{@link #swingingArm} record the last swing. */
public abstract class LivingEntity extends Entity {
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(Level level) {
        super(level);
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand) {
        // Never cleared here; the game resets it later.
        swinging = true;
        swingingArm = hand;
    }
}
