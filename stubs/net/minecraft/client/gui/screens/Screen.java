// Stand-in for Minecraft's Screen: a plain version written from the mod's calls, for running the mod off the game.
// Host input: call keyPressed/charTyped/mouseClicked/... with the input records; render(new GuiGraphics(), ...) to read what is drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Called by Minecraft.setScreen: stores client, font and size, then runs init(). Widgets already added are kept. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {}

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Host: the widgets added with addWidget. */
    public List<GuiEventListener> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    /** Stores the focused child; the old one loses its focus flag and the new one gains it. */
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes the screen here; the game's Screen checks shouldCloseOnEsc first
        // and moves focus with Tab.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** Offers the click to the children in order; the first that takes it becomes focused. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(event, doubled)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Always false here; the game's Screen hands the scroll to the child under the mouse.
        return false;
    }
}
