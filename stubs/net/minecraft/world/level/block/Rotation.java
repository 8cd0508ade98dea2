// Stand-in for Minecraft's Rotation: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A quarter-turn rotation about the vertical axis (clockwise seen from above). */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** This rotation followed by another (quarter turns add up mod 4). */
    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    /** Turns a horizontal direction; UP and DOWN stay. */
    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this) {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getOpposite();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }
}
