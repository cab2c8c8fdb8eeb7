// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions on menus, sent to the server, and the player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** A press of a menu button (the menu's clickMenuButton id) in the open menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.serverConnection().handleContainerButtonClick(containerId, buttonId);
    }

    /** A click on a slot of the open menu; the server applies it and sends the changes back. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        connection.serverConnection().handleContainerClick(containerId, slotId, button, input);
    }

    public GameType getPlayerMode() {
        return connection.serverPlayer().gameMode.getGameModeForPlayer();
    }
}
