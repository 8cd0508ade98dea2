// Stand-in for Minecraft's FluidState: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block: its kind and amount (8 for a source, 1..8 flowing). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0);

    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return type.isSource();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.amount == amount;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + amount;
    }

    @Override
    public String toString() {
        return type + "{amount=" + amount + "}";
    }
}
