// Stand-in for Minecraft's ResourceKey: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.resources;

/** A typed key: the id of a registry plus the id of an entry in it. Equal keys are equal by value. */
public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier location;

    private ResourceKey(Identifier registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier location) {
        return new ResourceKey<>(registryKey.location, location);
    }

    public static <T> ResourceKey<T> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }

    public Identifier registry() {
        return registry;
    }

    public Identifier location() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        // Compared by value here. The game interns keys, so equal keys are the same object there.
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
