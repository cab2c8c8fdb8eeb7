// Stand-in for Minecraft's Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    void clearContent();

    /** Largest stack any slot of this container holds. */
    default int getMaxStackSize() {
        return 99;
    }

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    /** Takes up to count items out of the slot's stack (shrinking it in place) and returns them. */
    default ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.copyWithCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        else setChanged();
        return taken;
    }

    /** Empties the slot and returns what it held. */
    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    default int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) count += stack.getCount();
        }
        return count;
    }
}
