// Stand-in for Forge's IEventBus: a plain version written from the mod's calls, for running the mod off the game.
// A Kotlin function reference gives no runtime event type, so post() offers the event to every addListener consumer
// and skips one whose own argument cast fails (ClassCastException naming the event's class, raised before the
// listener's body). register(Object) dispatches to public @SubscribeEvent one-parameter methods by parameter type.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    void register(Object target);

    /** Host: deliver an event; returns how many listeners took it. */
    int post(Object event);

    /** Host: forget every listener. */
    void clear();

    static IEventBus create() {
        return new Simple();
    }

    final class Simple implements IEventBus {
        private final List<Consumer<Object>> consumers = new ArrayList<>();
        private final List<Object[]> methods = new ArrayList<>(); // {target or null, Method}

        @Override
        @SuppressWarnings("unchecked")
        public <T> void addListener(Consumer<T> listener) {
            consumers.add((Consumer<Object>) listener);
        }

        @Override
        public void register(Object target) {
            boolean isClass = target instanceof Class<?>;
            Class<?> type = isClass ? (Class<?>) target : target.getClass();
            for (Method m : type.getMethods()) {
                // Methods with another parameter count are skipped here, while Forge's bus throws
                // IllegalArgumentException for such annotated methods.
                if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1
                        && Modifier.isStatic(m.getModifiers()) == isClass) {
                    methods.add(new Object[] {isClass ? null : target, m});
                }
            }
        }

        /**
         * Forge's post returns whether the event was cancelled, but this one returns a count of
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
            for (Object[] entry : new ArrayList<>(methods)) {
                Method m = (Method) entry[1];
                if (!m.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    m.invoke(entry[0], event);
                    delivered++;
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException r) throw r;
                    if (cause instanceof Error err) throw err;
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return delivered;
        }

        @Override
        public void clear() {
            consumers.clear();
            methods.clear();
        }

        // The cast of the argument itself: the message names the event's class, and no frame between the throw and
        // this bus belongs to the listener's declaring code beyond the adapters (at most 3 frames deep).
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
