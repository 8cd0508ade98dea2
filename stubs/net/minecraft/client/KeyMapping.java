// Stand-in for Minecraft's KeyMapping: a plain version written from the mod's calls, for running the mod off the game.
// The host presses a mapping with press(); the mod drains the queued presses with consumeClick().
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /** The GLFW key code it is bound to (-1 = unbound). */
    public int getDefaultKey() {
        // An int here; Minecraft returns an InputConstants.Key.
        return defaultKey;
    }

    public Category getCategory() {
        return category;
    }

    /** Host: queue one click. */
    public void press() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        /** Every category registered so far, in order. */
        public static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            CATEGORIES.add(category);
            return category;
        }
    }
}
