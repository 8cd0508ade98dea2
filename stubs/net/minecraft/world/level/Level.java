// Stand-in for Minecraft's Level: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A world: a sparse map of block states (everything not set is air) between y -64 and 319, block entities, the
 * players in it, and a game-time counter. Nothing simulates on its own (no fluid flow, no block updates).
 */
public abstract class Level implements LevelReader {
    public static final ResourceKey<?> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getMinY() {
        // The same for every dimension here; in the game the nether runs 0 to 255.
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Null gives air here; the game would throw.
        BlockState state = pos == null ? null : blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return pos == null ? null : blockEntities.get(pos);
    }

    /**
     * Puts a state at pos (air clears it). A block entity is dropped when the block changes and made when the new
     * block has one. Returns false outside the build height or when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock eb) {
                setBlockEntity(eb.newBlockEntity(key, state));
            }
        } else if (blockEntities.containsKey(key)) {
            blockEntities.get(key).setBlockState(state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /** Puts a block entity at its own position (replacing any there). */
    public void setBlockEntity(BlockEntity blockEntity) {
        // Stored even where the block has no block entity; the game refuses.
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    public List<Player> players() {
        return Collections.unmodifiableList(players);
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }

    /** True when no player's box overlaps the collision shape the state would have at pos. */
    public boolean isUnobstructed(BlockState state, BlockPos pos) {
        VoxelShape shape = state.getCollisionShape(this, pos);
        for (AABB part : shape.toAabbs()) {
            AABB box = part.move(pos);
            // Only players obstruct here; in the game mobs do too.
            for (Player p : players) {
                if (p.getBoundingBox().intersects(box)) return false;
            }
        }
        return true;
    }

    /**
     * Ray cast from -> to through block outline shapes (and source fluids as full blocks when hitFluids); the nearest
     * hit, or a MISS result at {@code to}.
     */
    public BlockHitResult clip(Vec3 from, Vec3 to, boolean hitFluids) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.x) : (from.x - x));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.y) : (from.y - y));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.z) : (from.z - z));
        // Capped at 4096 cells, then a miss; the game walks the whole ray.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(pos, from, to, hitFluids);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tmx < tmy && tmx < tmz) {
                if (tmx > 1) break;
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                if (tmy > 1) break;
                y += sy;
                tmy += tdy;
            } else {
                if (tmz > 1) break;
                z += sz;
                tmz += tdz;
            }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getApproximateNearest((float) back.x, (float) back.y, (float) back.z),
                BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipBlock(BlockPos pos, Vec3 from, Vec3 to, boolean hitFluids) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = state.getShape(this, pos).clip(from, to, pos).orElse(null);
        if (hitFluids && state.getFluidState().isSource()) {
            // Sources count as full cubes; the game uses the fluid's own shape.
            BlockHitResult fluidHit = Shapes.block().clip(from, to, pos).orElse(null);
            if (fluidHit != null && (best == null
                    || from.distanceToSqr(fluidHit.getLocation()) < from.distanceToSqr(best.getLocation()))) {
                best = fluidHit;
            }
        }
        return best;
    }
}
