// Stand-in for Minecraft's InteractionResult: a plain version written from the mod's calls, for running the mod off the game.
package net.minecraft.world;

/** The outcome of a use or placement: SUCCESS and CONSUME took the action, PASS and FAIL did not. */
public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS", true);
    public static final InteractionResult CONSUME = new InteractionResult("CONSUME", true);
    public static final InteractionResult PASS = new InteractionResult("PASS", false);
    public static final InteractionResult FAIL = new InteractionResult("FAIL", false);

    private final String name;
    private final boolean consumes;

    private InteractionResult(String name, boolean consumes) {
        this.name = name;
        this.consumes = consumes;
    }

    public boolean consumesAction() {
        return consumes;
    }

    @Override
    public String toString() {
        return name;
    }
}
