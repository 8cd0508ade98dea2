// Stand-in for Minecraft's EditBox: a plain version written from the mod's calls, for running the mod off the game.
// Editing keys work only while visible, active and focused; ESC/Enter/Tab/Up/Down (and other keys) return false so the
// screen handles them. Ctrl-C/X/V use the static clipboard field. A left click inside the box focuses it; when the box
// belongs to the open screen it also becomes that screen's focused child (so the previously focused box loses focus).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox implements GuiEventListener {
    /** Shared clipboard of the stand-in (Ctrl-C/X/V); a host may set or read it. */
    public static String clipboard = "";

    private final Font font;
    private final Component message;
    private int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean focused;
    public boolean visible = true;
    public boolean active = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isActive() { return active; }
    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }

    public String getValue() { return value; }

    /** Sets the text (cut to the max length) and puts cursor and highlight at its end. */
    public void setValue(String text) {
        String s = text == null ? "" : text;
        value = s.length() > maxLength ? s.substring(0, maxLength) : s;
        cursorPos = highlightPos = value.length();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public int getMaxLength() { return maxLength; }
    public int getCursorPosition() { return cursorPos; }
    public void setCursorPosition(int pos) { cursorPos = clamp(pos); }
    public int getHighlightPos() { return highlightPos; }
    public void setHighlightPos(int pos) { highlightPos = clamp(pos); }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Replaces the selection (or inserts at the cursor) with text, as much as the max length allows. */
    public void insertText(String text) {
        // No character filtering or responder call here; Minecraft strips disallowed characters
        // and notifies the responder.
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        value = value.substring(0, start) + add + value.substring(end);
        cursorPos = highlightPos = start + add.length();
    }

    private boolean canConsumeInput() {
        return visible && active && focused;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        boolean ctrl = (event.modifiers() & 2) != 0;
        boolean shift = (event.modifiers() & 1) != 0;
        int key = event.key();
        if (ctrl && key == 65) { // A
            cursorPos = value.length();
            highlightPos = 0;
            return true;
        }
        if (ctrl && (key == 67 || key == 88)) { // C, X
            clipboard = getHighlighted();
            if (key == 88) insertText("");
            return true;
        }
        if (ctrl && key == 86) { // V
            insertText(clipboard);
            return true;
        }
        switch (key) {
            case 259: // Backspace
                // Ctrl still deletes one character; Minecraft deletes a word.
                if (cursorPos == highlightPos && cursorPos > 0) highlightPos = cursorPos - 1;
                insertText("");
                return true;
            case 261: // Delete
                if (cursorPos == highlightPos && cursorPos < value.length()) highlightPos = cursorPos + 1;
                insertText("");
                return true;
            case 262: // Right
                // Ctrl is ignored here; Minecraft moves by whole words.
                moveCursorTo(cursorPos + 1, shift);
                return true;
            case 263: // Left
                moveCursorTo(cursorPos - 1, shift);
                return true;
            case 268: // Home
                moveCursorTo(0, shift);
                return true;
            case 269: // End
                moveCursorTo(value.length(), shift);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        int c = event.codepoint();
        if (c < 32 || c == 127 || c == 0xA7) return false;
        insertText(new String(Character.toChars(c)));
        return true;
    }

    /** A left click inside the box while visible and active focuses it and places the cursor. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (!visible || !active || event.button() != 0) return false;
        if (event.x() < x || event.x() >= x + width || event.y() < y || event.y() >= y + height) return false;
        focused = true;
        Screen open = Minecraft.getInstance().screen;
        if (open != null && open.getFocused() != this && open.children().contains(this)) open.setFocused(this);
        // Assumes no horizontal scroll; Minecraft measures from the first visible character.
        moveCursorTo((int) ((event.x() - x - 4) / Font.CHAR_WIDTH), false);
        return true;
    }

    /** Draws a border (white when focused), the inner box and the text that fits (nothing when empty). */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        // Always the start of the text, with no cursor or selection drawn; Minecraft scrolls to
        // keep the cursor visible.
        String shown = font.plainSubstrByWidth(value, width - 8);
        if (!shown.isEmpty()) graphics.drawString(font, shown, x + 4, y + (height - 8) / 2, active ? 0xFFE0E0E0 : 0xFF707070, true);
    }

    private void moveCursorTo(int pos, boolean extend) {
        cursorPos = clamp(pos);
        if (!extend) highlightPos = cursorPos;
    }

    private int clamp(int pos) {
        return Math.max(0, Math.min(pos, value.length()));
    }
}
