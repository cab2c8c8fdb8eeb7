// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the packet (who sent it).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the local player on the client. */
    Player player();
}
