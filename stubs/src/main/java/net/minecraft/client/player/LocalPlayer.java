// Stand-in for Minecraft's LocalPlayer: the client's own player, mirroring its server player; closing a menu tells the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    @Override
    protected GameType gameMode() {
        MultiPlayerGameMode mode = connection.minecraft().gameMode;
        return mode == null ? GameType.SURVIVAL : mode.getPlayerMode();
    }

    /** Tells the server the open menu is closed, then closes it here. */
    @Override
    public void closeContainer() {
        // Minecraft sends the close for every menu, the player's own inventory included; this stub
        // skips the inventory.
        if (containerMenu != inventoryMenu) connection.sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        doCloseContainer();
    }
}
