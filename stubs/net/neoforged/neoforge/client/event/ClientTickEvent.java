// Stand-in for NeoForge's ClientTickEvent: fired on the game bus around each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Fired after the client tick. */
    public static class Post extends ClientTickEvent {
    }
}
