// Stand-in for Minecraft's Shapes: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** Factory and helpers for {@link VoxelShape}. */
public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /** A shape made of one box given in block units (0..1). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Min values above max values pass unchecked here, while Minecraft's Shapes.box throws
        // IllegalArgumentException for them.
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(all);
    }

    /**
     * True when the face of {@code first} on side {@code direction} together with the face of {@code second}
     * on the opposite side covers the whole 1x1 face between the two blocks.
     */
    public static boolean mergedFaceOccludes(VoxelShape first, VoxelShape second, Direction direction) {
        List<double[]> rects = new ArrayList<>();
        collectFace(first, direction, rects);
        collectFace(second, direction.getOpposite(), rects);
        if (rects.isEmpty()) return false;
        TreeSet<Double> us = new TreeSet<>(List.of(0.0, 1.0));
        TreeSet<Double> vs = new TreeSet<>(List.of(0.0, 1.0));
        for (double[] r : rects) {
            us.add(clamp(r[0])); us.add(clamp(r[2]));
            vs.add(clamp(r[1])); vs.add(clamp(r[3]));
        }
        Double[] u = us.toArray(new Double[0]);
        Double[] v = vs.toArray(new Double[0]);
        for (int i = 0; i + 1 < u.length; i++) {
            for (int j = 0; j + 1 < v.length; j++) {
                double cu = (u[i] + u[i + 1]) / 2, cv = (v[j] + v[j + 1]) / 2;
                boolean covered = false;
                for (double[] r : rects) {
                    if (cu > r[0] && cu < r[2] && cv > r[1] && cv < r[3]) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) return false;
            }
        }
        return true;
    }

    private static double clamp(double d) {
        return Math.max(0.0, Math.min(1.0, d));
    }

    /** Adds, as {u1, v1, u2, v2}, each box of the shape that touches the block's face on side d. */
    private static void collectFace(VoxelShape shape, Direction d, List<double[]> out) {
        double eps = 1.0E-7;
        for (AABB b : shape.toAabbs()) {
            boolean touches = switch (d) {
                case DOWN -> b.minY < eps;
                case UP -> b.maxY > 1 - eps;
                case NORTH -> b.minZ < eps;
                case SOUTH -> b.maxZ > 1 - eps;
                case WEST -> b.minX < eps;
                case EAST -> b.maxX > 1 - eps;
            };
            if (!touches) continue;
            switch (d.getAxis()) {
                case X -> out.add(new double[]{b.minY, b.minZ, b.maxY, b.maxZ});
                case Y -> out.add(new double[]{b.minX, b.minZ, b.maxX, b.maxZ});
                case Z -> out.add(new double[]{b.minX, b.minY, b.maxX, b.maxY});
            }
        }
    }
}
