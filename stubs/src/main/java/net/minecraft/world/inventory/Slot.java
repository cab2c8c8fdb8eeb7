// Stand-in for Minecraft's Slot: one container slot placed at a position inside a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** Index of this slot in its menu's slot list, set when the menu adds it. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isHighlightable() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /** Takes up to count items out of this slot. */
    public ItemStack remove(int count) {
        return container.removeItem(slot, count);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /**
     * Puts as much of the stack as this slot accepts (the given count at most) into it, shrinking
     * the stack; returns what is left.
     */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack here = getItem();
        int room = getMaxStackSize(stack) - here.getCount();
        int moved = Math.min(Math.min(count, stack.getCount()), room);
        if (moved <= 0) return stack;
        if (here.isEmpty()) {
            setByPlayer(stack.copyWithCount(moved));
        } else if (ItemStack.isSameItemSameComponents(here, stack)) {
            here.grow(moved);
            setChanged();
        } else {
            return stack;
        }
        stack.shrink(moved);
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    /** Takes up to count items if the player may pick them up; the empty stack otherwise. */
    public ItemStack safeTake(int count, Player player) {
        // Minecraft also refuses a partial take when the slot would not accept the item back; this
        // stub does not.
        if (!mayPickup(player) || !hasItem()) return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(count, getItem().getCount()));
        if (!taken.isEmpty()) onTake(player, taken);
        return taken;
    }
}
