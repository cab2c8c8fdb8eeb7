// Stand-in for Minecraft's RegistryFriendlyByteBuf: the byte buffer play payloads are written to.
package net.minecraft.network;

/**
 * Carries no registry access, unlike Minecraft's.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
