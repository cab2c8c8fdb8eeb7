// Stand-in for NeoForge's NetworkRegistry: the payload types mods registered, and delivery through their codecs.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class NetworkRegistry {
    public enum Flow {
        TO_SERVER, TO_CLIENT
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Flow flow) {
    }

    private static final Map<Identifier, Registration<?>> PLAY = new LinkedHashMap<>();
    private static Supplier<? extends Player> localServerPlayer = () -> null;

    private NetworkRegistry() {
    }

    static synchronized void register(Registration<?> registration) {
        Identifier id = registration.type().id();
        if (PLAY.containsKey(id)) throw new IllegalStateException("Payload " + id + " registered twice");
        PLAY.put(id, registration);
    }

    public static synchronized Collection<Registration<?>> registrations() {
        return List.copyOf(PLAY.values());
    }

    public static synchronized Registration<?> get(Identifier id) {
        return PLAY.get(id);
    }

    /**
     * Hands a client's payload to its server handler, with the sending (server-side) player: writes
     * it with its codec, reads a fresh copy back (as the server would receive it) and runs the
     * handler on that copy.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handleServerbound(CustomPacketPayload payload, Player sender) {
        Registration<T> registration = (Registration<T>) get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() != 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        registration.handler().handle(received, () -> sender);
    }

    /** The integrated client's server-side player, who sends what the client sends to the server. */
    public static void setLocalServerPlayer(Supplier<? extends Player> player) {
        localServerPlayer = player;
    }

    public static Player localServerPlayer() {
        return localServerPlayer.get();
    }
}
