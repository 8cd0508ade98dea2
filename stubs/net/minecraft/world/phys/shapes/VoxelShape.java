// Stand-in for Minecraft's VoxelShape: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block shape: a union of boxes in block-local coordinates (0..1). Made through {@link Shapes}. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The smallest box holding every part; throws for an empty shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (AABB b : boxes) {
            x1 = Math.min(x1, b.minX); y1 = Math.min(y1, b.minY); z1 = Math.min(z1, b.minZ);
            x2 = Math.max(x2, b.maxX); y2 = Math.max(y2, b.maxY); z2 = Math.max(z2, b.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    /** Ray cast of the segment from -> to against this shape placed at pos; empty when it misses. */
    public Optional<BlockHitResult> clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty()) continue;
            Vec3 at = hit.get();
            double dist = from.distanceToSqr(at);
            if (dist < bestDist) {
                bestDist = dist;
                boolean inside = box.contains(from);
                best = new BlockHitResult(at, inside ? Direction.getApproximateNearest(
                        (float) (from.x - to.x), (float) (from.y - to.y), (float) (from.z - to.z)) : faceOf(box, at), pos, inside);
            }
        }
        // A miss gives an empty Optional here, while Minecraft's VoxelShape.clip returns a
        // nullable BlockHitResult and gives null on a miss.
        return Optional.ofNullable(best);
    }

    private static Direction faceOf(AABB box, Vec3 p) {
        double eps = 1.0E-7;
        if (Math.abs(p.x - box.minX) < eps) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < eps) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < eps) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < eps) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < eps) return Direction.NORTH;
        return Direction.SOUTH;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
