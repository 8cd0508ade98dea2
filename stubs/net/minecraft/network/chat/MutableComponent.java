// Stand-in for Minecraft's MutableComponent: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A literal or translatable text with the formats applied to it; the translation is looked up when read. */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text, null, null, null);
    }

    static MutableComponent ofTranslation(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }

    /**
     * Appends to a list, duplicates kept; the game merges formats into one Style, where a later
     * color replaces an earlier one, and getFormats exists only in this stub.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public List<ChatFormatting> getFormats() {
        return Collections.unmodifiableList(formats);
    }

    @Override
    public String getString() {
        if (key == null) {
            return literal;
        }
        Language language = Language.getInstance();
        if (fallback != null && !language.has(key)) {
            return fallback;
        }
        return language.format(key, args);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.literal, literal)
                && java.util.Objects.equals(c.key, key)
                && java.util.Objects.equals(c.fallback, fallback) && java.util.Arrays.equals(c.args, args)
                && c.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, java.util.Arrays.hashCode(args), formats);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + literal + "}" : "translation{key='" + key + "'}";
    }
}
