/*
 * A network payload carrying one boolean flag, encoded as a single bool under the
 * dynamic_light_capability type id. Its static TYPE and CODEC are what registration and sending
 * use, and type() returns TYPE.
 */
package de.zenlatec.tunnelcraft;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DynamicLightPayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<DynamicLightPayload> TYPE = new Type<>(TunnelCraft.id("dynamic_light_capability"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DynamicLightPayload> CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, DynamicLightPayload::enabled, DynamicLightPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
