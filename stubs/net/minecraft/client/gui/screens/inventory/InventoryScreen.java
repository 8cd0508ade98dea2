// Stand-in for Minecraft's InventoryScreen: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InventoryScreen extends Screen {
    /**
     * The game's constructor takes the player.
     */
    public InventoryScreen() {
        super(Component.literal("Inventory"));
    }
}
