// Stand-in for NeoForge's ClientPacketDistributor: sends payloads from the client to the (integrated) server.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Delivers each payload to its server handler, with the local player's server-side player as sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player sender = NetworkRegistry.localServerPlayer();
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        // Handled at once on this thread, not sent.
        NetworkRegistry.handleServerbound(payload, sender);
        for (CustomPacketPayload other : payloads) NetworkRegistry.handleServerbound(other, sender);
    }
}
