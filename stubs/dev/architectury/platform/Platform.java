// Stand-in for Architectury's Platform: a plain version written from the mod's calls, for running the mod off the game.
// isModLoaded answers from the mod descriptors really on the classpath: the "id" of each fabric.mod.json and the
// modId = "..." entries of each META-INF/mods.toml and META-INF/neoforge.mods.toml.
package dev.architectury.platform;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Platform {
    private static final Pattern FABRIC_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern TOML_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private Platform() {}

    /**
     * Reads every descriptor on each call; Architectury asks the running mod loader instead.
     */
    public static boolean isModLoaded(String id) {
        return getModIds().contains(id);
    }

    /** The ids of all mods whose descriptor is on the classpath. */
    public static Set<String> getModIds() {
        Set<String> ids = new LinkedHashSet<>();
        scan("fabric.mod.json", FABRIC_ID, true, ids);
        scan("META-INF/mods.toml", TOML_ID, false, ids);
        scan("META-INF/neoforge.mods.toml", TOML_ID, false, ids);
        return ids;
    }

    private static void scan(String resource, Pattern pattern, boolean firstOnly, Set<String> ids) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Platform.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(resource);
            while (urls.hasMoreElements()) {
                String text;
                try (InputStream in = urls.nextElement().openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = pattern.matcher(text);
                while (m.find()) {
                    ids.add(m.group(1));
                    if (firstOnly) break;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
