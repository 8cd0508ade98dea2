// Stand-in for Minecraft's MenuProvider: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** Something that opens a container screen when used; gives the screen's title. */
public interface MenuProvider {
    /**
     * Only the title. The game's interface also builds the menu through createMenu.
     */
    Component getDisplayName();
}
