/*
 * Checks whether a list of item stacks fits into a window of container slots and optionally writes
 * the result. Each drop first tops up matching stacks and then fills empty slots. All of this
 * happens on copies, so the container changes only once every drop has fit.
 */
package de.zenlatec.tunnelcraft.systems;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class CargoTransfer {
    /** Commits a complete transaction or leaves the inventory untouched. */
    public static boolean insert(Container storage, int offset, int capacity, List<ItemStack> drops, boolean commit) {
        ItemStack[] copy = new ItemStack[capacity];
        for (int i = 0; i < copy.length; i++)
            copy[i] = storage.getItem(offset + i).copy();
        for (ItemStack original : drops) {
            ItemStack remain = original.copy();
            // Pass 0 merges into same-item stacks that have room. Pass 1 puts at most one full
            // stack into each empty slot, and later drops may then merge into it.
            for (int pass = 0; pass < 2; pass++)
                for (int i = 0; i < copy.length && !remain.isEmpty(); i++) {
                    ItemStack s = copy[i];
                    if (pass == 0 && !s.isEmpty() && ItemStack.isSameItemSameComponents(s, remain)) {
                        // Clamped at zero so an overfull stack takes nothing.
                        int n = Math.min(remain.getCount(), Math.max(0, s.getMaxStackSize() - s.getCount()));
                        s.grow(n);
                        remain.shrink(n);
                    } else if (pass == 1 && s.isEmpty()) {
                        int n = Math.min(remain.getCount(), remain.getMaxStackSize());
                        copy[i] = remain.copyWithCount(n);
                        remain.shrink(n);
                    }
                }
            // Example: one slot holding 60 of a 64-stack item and a drop of 10 leaves 6, so the
            // call returns false and nothing changes.
            if (!remain.isEmpty())
                return false;
        }
        // With commit false the call only tests whether everything would fit.
        if (commit)
            for (int i = 0; i < copy.length; i++)
                storage.setItem(offset + i, copy[i]);
        return true;
    }
}
