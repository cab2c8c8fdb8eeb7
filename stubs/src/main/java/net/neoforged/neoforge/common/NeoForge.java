// Stand-in for NeoForge's NeoForge class: holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: server start, entities joining levels, block breaks, client ticks. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
