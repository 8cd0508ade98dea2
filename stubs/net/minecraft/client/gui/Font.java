// Stand-in for Minecraft's Font: a plain version written from the mod's calls, for running the mod off the game.
// Every character is CHAR_WIDTH px wide, so widths are deterministic.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /**
     * Fixed 6 px per code point; Minecraft sums glyph widths.
     */
    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The longest prefix of text whose width is at most maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        if (text == null) return "";
        int fits = Math.max(0, maxWidth) / CHAR_WIDTH;
        int count = text.codePointCount(0, text.length());
        if (fits >= count) return text;
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }
}
