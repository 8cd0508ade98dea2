// Stand-in for NeoForge's RegisterKeyMappingsEvent: a plain version written from the mod's calls, for running the mod off the game.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** Host: the mappings registered through this event, in order. */
    public List<KeyMapping> getMappings() {
        return mappings;
    }
}
