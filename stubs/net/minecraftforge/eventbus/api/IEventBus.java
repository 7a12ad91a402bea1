// Stand-in for Forge's event bus, not part of the mod: a plain class here, an interface in Forge.
package net.minecraftforge.eventbus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private record Listener(Class<?> type, Consumer<Event> consumer) {
    }

    /** The event type is read off the listener, as Forge's bus does. */
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Cannot find the event type of " + consumer);
        }
        listeners.add(new Listener(type, (Consumer<Event>) consumer));
    }

    /**
     * Returns nothing; Forge's post returns whether the event was cancelled.
     */
    public void post(Event event) {
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) {
                listener.consumer().accept(event);
            }
        }
    }
}
