// Stand-in for Architectury's KeyMappingRegistry: a plain version written from the mod's calls, for running the mod off the game.
package dev.architectury.registry.client.keymappings;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingRegistry {
    /** Every mapping registered, in order; a host finds e.g. the one bound to H with {@link #find(int)}. */
    public static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingRegistry() {}

    public static void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }

    /** Host: the first registered mapping whose key code is keyCode, or null. */
    public static KeyMapping find(int keyCode) {
        for (KeyMapping m : MAPPINGS) if (m.getDefaultKey() == keyCode) return m;
        return null;
    }
}
