// Stand-in for Minecraft's HitResult: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.phys;

/** The outcome of a ray cast: where it ended and whether it hit something. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
