// Stand-in for Minecraft's Identifier: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.resources;

/** A namespaced id "namespace:path"; the namespace defaults to "minecraft". */
public final class Identifier {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Throws IllegalArgumentException for an id with characters outside [a-z0-9_.-] (plus '/' in the path). */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (namespace == null || !valid(namespace, false) || path == null || !valid(path, true)) {
            // This stub throws IllegalArgumentException. The game throws its own RuntimeException
            // subclass here, which a catch for IllegalArgumentException does not take.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** Parses "ns:path" or "path"; throws IllegalArgumentException when invalid. */
    public static Identifier parse(String id) {
        if (id == null) {
            throw new IllegalArgumentException("null identifier");
        }
        int colon = id.indexOf(':');
        if (colon < 0) {
            return fromNamespaceAndPath(DEFAULT_NAMESPACE, id);
        }
        String ns = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return fromNamespaceAndPath(ns, id.substring(colon + 1));
    }

    /** Like {@link #parse} but gives null for an invalid id. */
    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'
                    || (path && c == '/');
            if (!ok) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
