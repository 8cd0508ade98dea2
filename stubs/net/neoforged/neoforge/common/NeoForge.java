// Stand-in for NeoForge's NeoForge class: a plain version written from the mod's calls, for running the mod off the game.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus (render events); a host posts on it. */
    public static final IEventBus EVENT_BUS = IEventBus.create();

    private NeoForge() {}
}
