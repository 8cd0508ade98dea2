// Stand-in for Forge's MinecraftForge: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus (render events); a host posts on it. */
    public static final IEventBus EVENT_BUS = IEventBus.create();

    private MinecraftForge() {}
}
