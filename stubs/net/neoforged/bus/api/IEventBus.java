// Stand-in for NeoForge's IEventBus: post events to the listeners registered for their type.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Delivers the event to each listener whose type it is, in registration order; returns it. */
    <T extends Event> T post(T event);

    /** The object's own @SubscribeEvent methods (in name order), each for its parameter's event type. */
    void register(Object target);

    /** The event type is read from the listener (a lambda or method reference taking one event type). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);
}
