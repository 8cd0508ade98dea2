// Stand-in for Minecraft's Entity: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something in the world with a position (feet), a look (yaw/pitch in degrees) and a box. */
public abstract class Entity {
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** Width and height of the box. */
    protected abstract float getBbWidth();

    protected abstract float getBbHeight();

    public abstract float getEyeHeight();

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    /** Yaw: 0 looks south (+z), 90 west, 180 north, 270 east. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Pitch: -90 looks up, 90 down. */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Unit vector of the look. */
    public Vec3 getLookAngle() {
        // Uses exact Math.sin/cos. The game uses a sine lookup table, so results can differ
        // slightly.
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The horizontal direction of the yaw. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public AABB getBoundingBox() {
        double h = getBbWidth() / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + getBbHeight(), z + h);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Ray cast from the eyes along the look, up to distance blocks; a BlockHitResult (type MISS when nothing is hit). */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        // partialTicks is ignored. The game uses it to interpolate the eye position and look
        // between ticks.
        Vec3 eye = getEyePosition();
        return level.clip(eye, eye.add(getLookAngle().scale(distance)), hitFluids);
    }
}
