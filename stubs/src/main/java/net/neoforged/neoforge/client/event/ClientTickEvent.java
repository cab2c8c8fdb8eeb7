// Stand-in for NeoForge's ClientTickEvent: posted on the game bus around each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after the client's tick work. */
    public static class Post extends ClientTickEvent {
    }
}
