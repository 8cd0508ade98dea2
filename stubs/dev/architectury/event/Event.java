// Stand-in for Architectury's Event: a plain version written from the mod's calls, for running the mod off the game.
// Listeners are kept in a List and compared by identity only: the mod's listeners are Proxy objects whose
// Object methods (equals/hashCode/toString) answer with the wrong type.
package dev.architectury.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** invokerFactory turns a snapshot source (the live list) into the single listener the host calls. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Host: calls every registered listener (in order, per the event's rule). */
    public T invoker() {
        return invoker;
    }

    /** Host: a copy of the listeners, in registration order. */
    public List<T> listeners() {
        return new ArrayList<>(listeners);
    }

    /** Host: forget all listeners. */
    public void clearListeners() {
        listeners.clear();
    }
}
