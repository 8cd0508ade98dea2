// Stand-in for NeoForge's FMLPaths: a plain version written from the mod's calls, for running the mod off the game.
// CONFIGDIR.get() is a writable folder: the one given to set(), else a fresh temp folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    /** Host: where this folder is (created if missing). */
    public void set(Path path) {
        this.path = path;
    }

    public Path get() {
        try {
            if (path == null) path = Files.createTempDirectory("neoforge-" + name().toLowerCase());
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
