// Stand-in for Architectury's EventResult: a plain version written from the mod's calls, for running the mod off the game.
package dev.architectury.event;

/**
 * This stub has only the four fixed factories; Architectury's EventResult also has
 * interrupt(Boolean), which chooses TRUE, FALSE or the default from a nullable Boolean.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult TRUE = new EventResult(true, Boolean.TRUE);
    private static final EventResult FALSE = new EventResult(true, Boolean.FALSE);
    private static final EventResult DEFAULT = new EventResult(true, null);

    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() { return PASS; }
    public static EventResult interruptTrue() { return TRUE; }
    public static EventResult interruptFalse() { return FALSE; }
    public static EventResult interruptDefault() { return DEFAULT; }

    public boolean interruptsFurtherEvaluation() { return interrupts; }
    /** TRUE, FALSE or null (pass / default). */
    public Boolean value() { return value; }
    public boolean isEmpty() { return value == null; }
    public boolean isPresent() { return value != null; }
    public boolean isTrue() { return Boolean.TRUE.equals(value); }
    public boolean isFalse() { return Boolean.FALSE.equals(value); }

    @Override
    public String toString() {
        return "EventResult[interrupts=" + interrupts + ", value=" + value + "]";
    }
}
