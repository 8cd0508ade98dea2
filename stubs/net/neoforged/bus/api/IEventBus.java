// Stand-in for NeoForge's IEventBus: a plain version written from the mod's calls, for running the mod off the game.
// A Kotlin function reference gives no runtime event type, so post() offers the event to every addListener consumer
// and skips one whose own argument cast fails (ClassCastException naming the event's class, raised before the
// listener's body).
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    /** Host: deliver an event; returns how many listeners took it. */
    int post(Object event);

    /** Host: forget every listener. */
    void clear();

    static IEventBus create() {
        return new Simple();
    }

    final class Simple implements IEventBus {
        private final List<Consumer<Object>> consumers = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> void addListener(Consumer<T> listener) {
            consumers.add((Consumer<Object>) listener);
        }

        /**
         * NeoForge's post returns the posted event itself, but this one returns a count of
         * listeners.
         */
        @Override
        public int post(Object event) {
            int delivered = 0;
            for (Consumer<Object> c : new ArrayList<>(consumers)) {
                try {
                    c.accept(event);
                    delivered++;
                } catch (ClassCastException e) {
                    if (!isArgumentCast(e, event)) throw e;
                }
            }
            return delivered;
        }

        @Override
        public void clear() {
            consumers.clear();
        }

        // The cast of the argument itself: the message names the event's class and the throw is within the few
        // adapter frames just above this bus.
        private static boolean isArgumentCast(ClassCastException e, Object event) {
            String msg = e.getMessage();
            if (msg == null || !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
            StackTraceElement[] st = e.getStackTrace();
            for (int i = 0; i < st.length && i <= 3; i++) {
                if (st[i].getClassName().equals(Simple.class.getName())) return true;
            }
            return false;
        }
    }
}
