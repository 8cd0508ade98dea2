// Stand-in for Minecraft's Component: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.network.chat;

/** A piece of chat text: literal or translated from the en_us language files (see {@link net.minecraft.locale.Language}). */
public interface Component {
    /** The plain text, with translation keys resolved. */
    String getString();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslation(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslation(key, null, args);
    }

    /** Translated text that shows fallback (not the key) when no language file has the key. */
    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.ofTranslation(key, fallback, new Object[0]);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
