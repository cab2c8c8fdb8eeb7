// Stand-in for NeoForge's EventBus: the plain IEventBus implementation.
package net.neoforged.bus;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> consumer, Object owner) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
            throw new IllegalArgumentException("Cannot find the event type of listener " + listener
                    + "; use addListener(Class, Consumer)");
        addListener((Class<T>) type, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, event -> listener.accept((T) event), listener));
    }

    @Override
    public void unregister(Object listener) {
        listeners.removeIf(l -> l.owner() == listener);
    }

    @Override
    public <T extends Event> T post(T event) {
        // Calls every matching listener even after one cancels the event, unlike NeoForge, which
        // skips listeners not registered to receive cancelled events.
        for (Listener listener : listeners)
            if (listener.type().isInstance(event)) listener.consumer().accept(event);
        return event;
    }
}
