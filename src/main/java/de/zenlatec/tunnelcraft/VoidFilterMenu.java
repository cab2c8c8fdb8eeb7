/*
 * Edits the block filter and the void-all flag stored on a void module item that the player holds.
 * The server menu keeps the stack from the given hand and shows it in a single hidden slot, so the
 * client menu, opened without a hand, can read voidAll and selected from that slot. Changes arrive
 * only as menu button actions: -2 toggles void-all, -1 clears the filter, and any other value is a
 * block registry id whose key is added or removed.
 */
package de.zenlatec.tunnelcraft;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class VoidFilterMenu extends AbstractContainerMenu {
    public static final int TOGGLE_ALL = -2;

    private final Player owner;
    private final InteractionHand hand;
    private final ItemStack original;
    private final SimpleContainer display = new SimpleContainer(1);

    public VoidFilterMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    public VoidFilterMenu(int id, Inventory inventory, InteractionHand hand) {
        super(TunnelCraft.FILTER_MENU.get(), id);
        owner = inventory.player;
        this.hand = hand;
        // The client menu has no hand, so it starts with an empty stack until the slot syncs.
        original = hand == null ? ItemStack.EMPTY : owner.getItemInHand(hand);
        display.setItem(0, original);
        // The slot is off-screen, inactive, and refuses both placing and taking, so it only
        // carries the stack to the client.
        addSlot(new Slot(display, 0, -1000, -1000) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }

            @Override
            public boolean isActive() {
                return false;
            }
        });
    }

    public boolean voidAll() {
        return ModuleItem.voidAll(display.getItem(0));
    }

    public Set<String> selected() {
        return ModuleItem.filters(display.getItem(0));
    }

    @Override
    public boolean stillValid(Player player) {
        // The server menu stays valid only while the same player is alive and the hand holds this
        // exact stack object as a void module. The client menu, having no hand, is always valid.
        return hand == null || player == owner && player.isAlive()
                && player.getItemInHand(hand) == original
                && original.is(TunnelCraft.VOID_MODULE.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slot, int button, ContainerInput input, Player player) {
    }

    @Override
    public boolean clickMenuButton(Player player, int action) {
        if (hand == null || !stillValid(player) || player.isSpectator()) return false;
        if (action == TOGGLE_ALL) {
            ModuleItem.setVoidAll(original, !voidAll());
            owner.getInventory().setChanged();
            broadcastChanges();
            return true;
        }
        // While void-all is on, the filter list can't be edited.
        if (voidAll()) return false;

        // A LinkedHashSet keeps the stored filter order and appends new keys at the end.
        LinkedHashSet<String> values = new LinkedHashSet<>(selected());

        if (action == -1) {
            values.clear();
        } else {
            // Ids are checked against the block registry size and air is refused, so only real
            // blocks become keys such as minecraft:stone.
            if (action < 0 || action >= BuiltInRegistries.BLOCK.size()) return false;

            Block block = BuiltInRegistries.BLOCK.byId(action);

            if (block == null || block == Blocks.AIR) return false;

            String key = BuiltInRegistries.BLOCK.getKey(block).toString();

            // If remove returns false, the key was absent and is added, so the same action turns a
            // block on and off.
            if (!values.remove(key)) values.add(key);
        }

        ModuleItem.setFilters(original, values);
        // Marking the inventory changed and broadcasting send the edited stack state out.
        owner.getInventory().setChanged();
        broadcastChanges();
        return true;
    }
}
