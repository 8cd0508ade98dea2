// Stand-in for Minecraft's AABB: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

/** An axis-aligned box of doubles; constructor arguments may come in any corner order. */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** The unit cube of a block. */
    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Grows every side by d (shrinks for negative d). */
    public AABB inflate(double d) {
        return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    /** Strict overlap: boxes that only touch do not intersect. */
    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(Vec3 p) {
        return p.x >= minX && p.x < maxX && p.y >= minY && p.y < maxY && p.z >= minZ && p.z < maxZ;
    }

    /** Where the segment from -> to first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A segment that starts inside the box gives its start point here; the game counts only
        // faces being entered, so it returns empty.
        double[] t = {0.0, 1.0};
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        if (slab(from.x, dx, minX, maxX, t) && slab(from.y, dy, minY, maxY, t) && slab(from.z, dz, minZ, maxZ, t)) {
            return Optional.of(new Vec3(from.x + dx * t[0], from.y + dy * t[0], from.z + dz * t[0]));
        }
        return Optional.empty();
    }

    private static boolean slab(double start, double delta, double min, double max, double[] t) {
        if (Math.abs(delta) < 1.0E-12) {
            return start >= min && start <= max;
        }
        double t1 = (min - start) / delta, t2 = (max - start) / delta;
        if (t1 > t2) { double s = t1; t1 = t2; t2 = s; }
        t[0] = Math.max(t[0], t1);
        t[1] = Math.min(t[1], t2);
        return t[0] <= t[1];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
