// Stand-in for Minecraft's GuiGraphics: a plain version written from the mod's calls, for running the mod off the game.
// Nothing is painted: every text and fill is recorded (in draw order) so a run can read the screen.
// While a scissor is enabled, texts/fills lying wholly outside it are not recorded.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color, boolean shadow) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (visible(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2))) {
            fills.add(new Fill(x1, y1, x2, y2, color));
        }
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        String s = text == null ? "" : text;
        if (visible(x, y, x + font.width(s), y + font.lineHeight)) texts.add(new Text(s, x, y, color, shadow));
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text == null ? "" : text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.getString(), centerX, y, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // The new area replaces the outer one; Minecraft intersects nested scissors.
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        // Popping an empty stack is ignored here; Minecraft throws.
        scissors.poll();
    }

    /** Host: the drawn strings in draw order. */
    public List<String> strings() {
        List<String> out = new ArrayList<>();
        for (Text t : texts) out.add(t.text());
        return out;
    }

    private boolean visible(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek();
        return s == null || (x1 < s[2] && x2 > s[0] && y1 < s[3] && y2 > s[1]);
    }
}
