// Stand-in for NeoForge's FMLEnvironment: a plain version written from the mod's calls, for running the mod off the game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The running side; a host may set DEDICATED_SERVER. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}

    public static Dist getDist() {
        return dist;
    }
}
