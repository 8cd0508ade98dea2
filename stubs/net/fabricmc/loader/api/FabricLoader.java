// Stand-in for Fabric's FabricLoader: a plain version written from the mod's calls, for running the mod off the game.
// getConfigDir() is a writable folder: the one given to setConfigDir, else the system property
// "fabric.configDir", else a fresh temp folder.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path configDir;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host: where config files go (created if missing). */
    public static void setConfigDir(Path dir) {
        configDir = dir;
    }

    /**
     * Falls back to a temp folder, not Fabric's game-folder config.
     */
    public Path getConfigDir() {
        try {
            if (configDir == null) {
                String prop = System.getProperty("fabric.configDir");
                configDir = prop != null ? Path.of(prop) : Files.createTempDirectory("fabric-config");
            }
            return Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
