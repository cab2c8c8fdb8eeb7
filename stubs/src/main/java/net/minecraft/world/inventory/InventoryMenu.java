// Stand-in for Minecraft's InventoryMenu: the player's own menu, open whenever no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    /** Menu slots 0..26 are inventory slots 9..35, menu slots 27..35 the hotbar 0..8. */
    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        this.owner = owner;
        // Minecraft's player menu also has crafting, armor and off-hand slots; this one has none.
        for (int i = 9; i < Inventory.INVENTORY_SIZE; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    @Override
    public boolean stillValid(Player player) {
        return player == owner;
    }

    /** Shift click moves between the main rows and the hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack old = stack.copy();
        boolean moved = index < 27 ? moveItemStackTo(stack, 27, 36, false) : moveItemStackTo(stack, 0, 27, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return old;
    }
}
