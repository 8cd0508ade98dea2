// Stand-in for Forge's FMLEnvironment: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The running side; a host may set DEDICATED_SERVER. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
