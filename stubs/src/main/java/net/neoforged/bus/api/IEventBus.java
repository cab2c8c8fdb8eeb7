// Stand-in for NeoForge's IEventBus: listeners by event type, and posting events to them.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the listener's type argument (a lambda's parameter type). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Removes a listener added before (the same object). */
    void unregister(Object listener);

    /** Calls every listener whose event type the event is an instance of, in the order they were added. */
    <T extends Event> T post(T event);
}
