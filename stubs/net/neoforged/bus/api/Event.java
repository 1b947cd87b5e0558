// Stand-in for NeoForge's Event: the base of everything posted on an event bus.
package net.neoforged.bus.api;

public abstract class Event {
    /** Read and written through ICancellableEvent. */
    boolean canceled;

    public Event() {
    }
}
