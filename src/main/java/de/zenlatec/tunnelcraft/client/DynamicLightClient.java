/*
 * Runs the lighting bridge's per-tick hook and tells the server whether dynamic lights are on;
 * available and update start as a disabled no-op until the bridge's initializer replaces them.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.DynamicLightPayload;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Drives the optional dynamic light bridge and reports its enabled state to the server. */
final class DynamicLightClient {
    static BooleanSupplier available = () -> false;
    static Runnable update = () -> {};
    private static Object connection;
    private static int ticks;
    private static boolean previous;

    static void tick(Minecraft client) {
        update.run();
        if (client.player == null || client.getConnection() == null) {
            connection = null;
            ticks = 0;
            return;
        }
        boolean state = available.getAsBoolean();
        // Because of short-circuiting, the counter only advances when nothing changed. A payload
        // therefore goes out at once on a new connection or a state change, and otherwise every 20
        // ticks, as long as the server has the channel.
        if (connection != client.getConnection() || state != previous || ++ticks >= 20) {
            connection = client.getConnection();
            previous = state;
            ticks = 0;
            if (client.getConnection().hasChannel(DynamicLightPayload.TYPE)) {
                ClientPacketDistributor.sendToServer(new DynamicLightPayload(state));
            }
        }
    }
}
