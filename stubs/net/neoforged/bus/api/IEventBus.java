// Stand-in for NeoForge 21.1 (not NeoForged's code): only what Custom Discs and the launcher call.
package net.neoforged.bus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type that its parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Adds every static {@link SubscribeEvent} method of the class. */
    void register(Class<?> subscriber);

    <T extends Event> T post(T event);

    static IEventBus create() {
        return new IEventBus() {
            private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                // The listener's type is erased; an event of another type fails the cast that the
                // listener's own class makes on entry, which is the only frame above this one.
                listeners.add(event -> {
                    try {
                        ((Consumer<Event>) listener).accept(event);
                    } catch (ClassCastException e) {
                        StackTraceElement top = e.getStackTrace()[0];
                        if (!top.getMethodName().startsWith("lambda$addListener")) throw e;
                    }
                });
            }

            @Override
            public void register(Class<?> subscriber) {
                for (Method m : subscriber.getDeclaredMethods()) {
                    if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers())) continue;
                    Class<?> type = m.getParameterTypes()[0];
                    m.setAccessible(true);
                    listeners.add(event -> {
                        if (!type.isInstance(event)) return;
                        try {
                            m.invoke(null, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("Listener " + m + " failed", e.getCause());
                        }
                    });
                }
            }

            @Override
            public <T extends Event> T post(T event) {
                listeners.forEach(l -> l.accept(event));
                return event;
            }
        };
    }
}
