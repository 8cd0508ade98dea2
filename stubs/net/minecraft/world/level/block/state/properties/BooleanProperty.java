// Stand-in for Minecraft's BooleanProperty: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A true/false property. */
public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        // The game lists true before false.
        super(name, Boolean.class, List.of(false, true));
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public String getName(Boolean value) {
        return value.toString();
    }
}
