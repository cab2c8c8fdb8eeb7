// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions on menus, sent to the server, and the player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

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
        // Minecraft applies the click to the client menu first and then sends it; here only the
        // server applies it, and player goes unused.
        connection.serverConnection().handleContainerClick(containerId, slotId, button, input);
    }

    /** A right-click on an entity at a point relative to it; the server's copy of the entity decides. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand, Vec3 at) {
        Entity onServer = connection.serverPlayer().level().getEntity(target.getId());
        return onServer == null ? InteractionResult.PASS : connection.serverConnection().handleInteract(onServer, hand, at);
    }

    /** A right-click on a block face with the item in hand. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        return connection.serverConnection().handleUseItemOn(hand, hit);
    }

    /** A right-click in the air with the item in hand. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        return connection.serverConnection().handleUseItem(hand);
    }

    public GameType getPlayerMode() {
        return connection.serverPlayer().gameMode.getGameModeForPlayer();
    }
}
