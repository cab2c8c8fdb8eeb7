// Stand-in for Minecraft's Inventory: a player's 36 main slots (0..8 the hotbar), the selected slot and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    /** Container index of the off hand, right after the main slots. */
    public static final int SLOT_OFFHAND = INVENTORY_SIZE;
    public final Player player;
    private final EntityEquipment equipment;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private int selected;

    public Inventory(Player player, EntityEquipment equipment) {
        this.player = player;
        this.equipment = equipment;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public void setSelectedItem(ItemStack stack) {
        setItem(selected, stack);
    }

    @Override
    public int getContainerSize() {
        // Minecraft's Inventory also counts four armor slots, 41 in all, with the off hand at 40;
        // here there is no armor and the off hand sits at 36.
        return INVENTORY_SIZE + 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot == SLOT_OFFHAND) return equipment.offhand();
        return slot >= 0 && slot < INVENTORY_SIZE ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == SLOT_OFFHAND) equipment.setOffhand(stack);
        else if (slot >= 0 && slot < INVENTORY_SIZE) items[slot] = stack;
        setChanged();
    }

    /**
     * Does nothing here; Minecraft's Inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        equipment.clear();
    }

    /**
     * Puts the stack into the main slots: first onto matching stacks (selected slot first), then
     * into empty slots. The stack shrinks by what went in; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[INVENTORY_SIZE];
        order[0] = selected;
        for (int i = 0, n = 1; i < INVENTORY_SIZE; i++) if (i != selected) order[n++] = i;
        for (int slot : order) {
            ItemStack here = items[slot];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int count = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (count > 0) {
                    here.grow(count);
                    stack.shrink(count);
                }
            }
            if (stack.isEmpty()) break;
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) {
                int count = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[slot] = stack.copyWithCount(count);
                stack.shrink(count);
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty() && player != null) player.drop(stack.copy(), false);
    }

    /** Whether any slot holds the same item with the same components. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        }
        return false;
    }
}
