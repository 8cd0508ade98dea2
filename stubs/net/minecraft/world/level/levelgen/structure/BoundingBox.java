// Stand-in for Minecraft's BoundingBox: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

/** A box of whole blocks with inclusive min and max corners. */
public class BoundingBox {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inverted corners are kept as given here; the game logs an error and swaps them.
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** The box spanning two corners given in any order. */
    public static BoundingBox fromCorners(Vec3i a, Vec3i b) {
        return new BoundingBox(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }

    public int getXSpan() { return maxX - minX + 1; }
    public int getYSpan() { return maxY - minY + 1; }
    public int getZSpan() { return maxZ - minZ + 1; }

    public BoundingBox inflatedBy(int n) {
        return new BoundingBox(minX - n, minY - n, minZ - n, maxX + n, maxY + n, maxZ + n);
    }

    /** True when the boxes share at least one block. */
    public boolean intersects(BoundingBox o) {
        return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BoundingBox b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "BoundingBox{minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY
                + ", maxZ=" + maxZ + "}";
    }
}
