// Stand-in for Minecraft's BlockHitResult: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A ray hit on a block face (or a miss, see {@link #miss}). */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos, inside);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** A miss ending at location; direction is the face the ray would have met, blockPos the block at the end. */
    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(true, location, direction, blockPos, false);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isInside() {
        return inside;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    @Override
    public String toString() {
        return "BlockHitResult{" + getType() + " " + blockPos + " " + direction + " at " + location + "}";
    }
}
