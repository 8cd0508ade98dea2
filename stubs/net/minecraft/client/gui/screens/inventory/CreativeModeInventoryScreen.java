// Stand-in for Minecraft's CreativeModeInventoryScreen: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreativeModeInventoryScreen extends Screen {
    /**
     * The game's constructor takes the player, feature flags and an operator flag.
     */
    public CreativeModeInventoryScreen() {
        super(Component.literal("Creative Inventory"));
    }
}
