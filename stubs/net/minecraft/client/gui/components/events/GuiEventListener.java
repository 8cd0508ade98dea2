// Stand-in for Minecraft's GuiEventListener: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean keyPressed(KeyEvent event) { return false; }
    default boolean charTyped(CharacterEvent event) { return false; }
    default boolean mouseClicked(MouseButtonEvent event, boolean doubled) { return false; }
    default boolean mouseReleased(MouseButtonEvent event) { return false; }
    default boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { return false; }
    default boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
    void setFocused(boolean focused);
    boolean isFocused();
}
