// Stand-in for Minecraft's ClickType: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.inventory;

/** Kinds of inventory-screen clicks (see MultiPlayerGameMode.handleInventoryMouseClick for what each does). */
public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
