// Stand-in for Minecraft's InteractionHand: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world;

/** Which hand an action uses. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
