// Stand-in for Fabric's ClientModInitializer: a plain version written from the mod's calls, for running the mod off the game.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
