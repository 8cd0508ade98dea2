// Stand-in for Minecraft's DefaultedRegistry: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * An id <-> value table whose lookups of unknown ids (and keys of unregistered values) give the default entry. The
 * first lookup runs the bootstrap, which loads the classes holding the entries.
 */
public class DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private Runnable bootstrap;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public DefaultedRegistry(Identifier defaultKey, Runnable bootstrap) {
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    private void ready() {
        Runnable b = bootstrap;
        if (b != null) {
            bootstrap = null;
            b.run();
        }
    }

    /** Adds an entry; an id may be registered once. */
    public <V extends T> V register(Identifier id, V value) {
        // Never frozen: registering after bootstrap still works, which Minecraft refuses once its
        // registries are frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getDefaultKey() {
        return defaultKey;
    }

    public Identifier getKey(T value) {
        ready();
        Identifier id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public T getValue(Identifier id) {
        ready();
        T value = id == null ? null : byId.get(id);
        return value != null ? value : byId.get(defaultKey);
    }

    public Optional<T> getOptional(Identifier id) {
        ready();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public boolean containsKey(Identifier id) {
        ready();
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        ready();
        return Collections.unmodifiableSet(byId.keySet());
    }
}
