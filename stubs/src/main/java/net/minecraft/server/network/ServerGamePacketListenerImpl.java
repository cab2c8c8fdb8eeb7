// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's end of the connection to its client.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server to client: what is sent goes to the Client set on this connection (the host's in-process
 * client), or nowhere when none is set, as for a fake player. Client to server: the handle methods
 * apply what the client did to the player.
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private Client client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** What the client side does with what the server sends it. */
    public interface Client {
        void openMenu(int containerId, MenuType<?> type, Component title);

        void closeMenu(int containerId);

        void menuContents(int containerId, java.util.List<ItemStack> items, ItemStack carried, int[] data);

        void menuSlot(int containerId, int slot, ItemStack stack);

        void menuCarried(int containerId, ItemStack stack);

        void menuData(int containerId, int index, int value);

        void overlayMessage(Component message);
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void sendOpenMenu(int containerId, MenuType<?> type, Component title) {
        if (client != null) client.openMenu(containerId, type, title);
    }

    public void sendCloseMenu(int containerId) {
        if (client != null) client.closeMenu(containerId);
    }

    public void sendMenuContents(int containerId, java.util.List<ItemStack> items, ItemStack carried, int[] data) {
        if (client != null) client.menuContents(containerId, items, carried, data);
    }

    public void sendMenuSlot(int containerId, int slot, ItemStack stack) {
        if (client != null) client.menuSlot(containerId, slot, stack);
    }

    public void sendMenuCarried(int containerId, ItemStack stack) {
        if (client != null) client.menuCarried(containerId, stack);
    }

    public void sendMenuData(int containerId, int index, int value) {
        if (client != null) client.menuData(containerId, index, value);
    }

    public void sendOverlayMessage(Component message) {
        if (client != null) client.overlayMessage(message);
    }

    /** The client pressed a menu button; the open menu decides, and changes are sent back. */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(player)) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    /** The client clicked a slot of its open menu. */
    public void handleContainerClick(int containerId, int slot, int button, ContainerInput input) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(player)) return;
        menu.clicked(slot, button, input, player);
        menu.broadcastChanges();
    }

    /** The client closed its menu screen. */
    public void handleContainerClose(int containerId) {
        if (player.containerMenu.containerId == containerId) player.doCloseContainer();
    }

    /** The client reports the movement keys it holds. */
    public void handlePlayerInput(Input input) {
        player.setLastClientInput(input);
    }

    /** The client used the item in hand on a block face: the item's first use, then its use on the block. */
    public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        // Unlike Minecraft, the clicked block's own use is never tried before the item's, and
        // reach is not checked.
        ItemStack stack = player.getItemInHand(hand);
        UseOnContext context = new UseOnContext(player.level(), player, hand, stack, hit);
        InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
        return first != InteractionResult.PASS ? first : stack.getItem().useOn(context);
    }

    /** The client used the item in hand in the air. */
    public InteractionResult handleUseItem(InteractionHand hand) {
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    /** The client right-clicked an entity at a point given relative to the entity. */
    public InteractionResult handleInteract(Entity target, InteractionHand hand, Vec3 at) {
        return target.interact(player, hand, at);
    }

    /** The client attacked an entity: one point of player-attack damage. */
    public boolean handleAttack(Entity target) {
        // The damage is fixed in this stub, unlike Minecraft, where the player attacks with its
        // weapon's damage and attack cooldown.
        return target.hurtServer(player.level(), player.level().damageSources().playerAttack(player), 1.0F);
    }
}
