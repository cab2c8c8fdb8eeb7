// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data, the carried stack and clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    /** Each synced integer is one index of one added ContainerData. */
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>();
    /** What the client was last told, so broadcastChanges sends only differences. */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndices.add(i);
            remoteData.add(0);
        }
    }

    /** Sets one synced integer, as the client does when the server reports a change. */
    public void setData(int index, int value) {
        dataSources.get(index).set(dataIndices.get(index), value);
    }

    private int data(int index) {
        return dataSources.get(index).get(dataIndices.get(index));
    }

    /** Puts a stack into a menu slot, as the client does when the server reports a change. */
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.size()) slots.get(slot).set(stack);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * A click on a menu slot. PICKUP with button 0 takes, places or swaps whole stacks; button 1
     * takes half (rounded up) or places one. QUICK_MOVE hands the slot to quickMoveStack until
     * nothing more moves.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Clicks outside the slots do nothing here; in Minecraft, PICKUP on slot -999 drops the
        // carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (input == ContainerInput.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Other click kinds are ignored here; Minecraft's menu also handles swaps, throws, drags
        // and collecting.
        if (input != ContainerInput.PICKUP) return;
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (here.isEmpty()) return;
            int count = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
            setCarried(slot.safeTake(count, player));
        } else if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
            if (slot.mayPlace(carried)) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            } else if (!here.isEmpty() && slot.mayPickup(player)) {
                // A slot that refuses more of the item still lets the cursor top up from it.
                int room = carried.getMaxStackSize() - carried.getCount();
                ItemStack taken = slot.safeTake(Math.min(room, here.getCount()), player);
                carried.grow(taken.getCount());
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(carried)
                && carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.setByPlayer(carried);
            slot.onTake(player, here);
            setCarried(here);
        }
    }

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive), last slot first when
     * reverse: first onto matching stacks, then into empty slots. Shrinks the stack by what moved;
     * true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack here = slot.getItem();
                // Minecraft's merge pass does not ask mayPlace; this stub skips refusing slots in
                // both passes.
                if (!slot.mayPlace(stack)) continue;
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (count > 0) {
                        here.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty()) {
                    // Minecraft's menu fills only the first empty slot and stops; this stub goes
                    // on into further empty slots.
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                    if (count > 0) {
                        slot.setByPlayer(stack.copyWithCount(count));
                        stack.shrink(count);
                        moved = true;
                    }
                }
            }
        }
        return moved;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    /** Sends every slot, the carried stack and all data to the client. */
    public void sendAllDataToRemote() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem().copy();
            remoteSlots.set(i, stack);
            items.add(stack.copy());
        }
        remoteCarried = carried.copy();
        int[] values = new int[remoteData.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data(i);
            remoteData.set(i, values[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, carried.copy(), values);
    }

    /** Sends the slots, carried stack and data that changed since the client was last told. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
        }
        for (int i = 0; i < remoteData.size(); i++) {
            int now = data(i);
            if (remoteData.get(i) != now) {
                remoteData.set(i, now);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, now);
            }
        }
    }

    /** The menu closes: a stack still on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
