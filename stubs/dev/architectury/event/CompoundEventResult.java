// Stand-in for Architectury's CompoundEventResult: a plain version written from the mod's calls, for running the mod off the game.
package dev.architectury.event;

/**
 * This stub has only pass() and the three fixed interrupt factories; Architectury's
 * CompoundEventResult also has interrupt(Boolean, T), which picks the result from a nullable
 * Boolean.
 */
public final class CompoundEventResult<T> {
    private final EventResult result;
    private final T object;

    private CompoundEventResult(EventResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> CompoundEventResult<T> pass() { return new CompoundEventResult<>(EventResult.pass(), null); }
    public static <T> CompoundEventResult<T> interruptTrue(T object) { return new CompoundEventResult<>(EventResult.interruptTrue(), object); }
    public static <T> CompoundEventResult<T> interruptFalse(T object) { return new CompoundEventResult<>(EventResult.interruptFalse(), object); }
    public static <T> CompoundEventResult<T> interruptDefault(T object) { return new CompoundEventResult<>(EventResult.interruptDefault(), object); }

    public EventResult result() { return result; }
    public T object() { return object; }
    public boolean interruptsFurtherEvaluation() { return result.interruptsFurtherEvaluation(); }
    public boolean isEmpty() { return result.isEmpty(); }
    public boolean isPresent() { return result.isPresent(); }
    public boolean isTrue() { return result.isTrue(); }
    public boolean isFalse() { return result.isFalse(); }

    @Override
    public String toString() {
        return "CompoundEventResult[" + result + ", object=" + object + "]";
    }
}
