/*
 * Defines the one-field network payload for a client-to-server control action; its shared type is
 * built from the "control" id, and its codec sends the action as a variable-length integer.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server button press, carrying only the action code. */
public record ControlPayload(int action) implements CustomPacketPayload {
    public static final Type<ControlPayload> TYPE =
            new Type<>(TunnelCraft.id("control"));
    /**
     * The composite codec reads and writes the single field through the accessor and constructor;
     * as a VarInt, action codes from 0 to 127 take one byte on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ControlPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, ControlPayload::action, ControlPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
