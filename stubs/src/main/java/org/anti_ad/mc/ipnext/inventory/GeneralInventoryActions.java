// Stand-in for Inventory Profiles Next's GeneralInventoryActions: the wheel shift-clicks a stack of the item from the container to the player or back.
package org.anti_ad.mc.ipnext.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.anti_ad.mc.ipnext.item.ItemStack;

public final class GeneralInventoryActions {
    public static final GeneralInventoryActions INSTANCE = new GeneralInventoryActions();

    public void scrollToPlayer(ItemStack item) {
        move(item, false);
    }

    public void scrollToChest(ItemStack item) {
        move(item, true);
    }

    private static void move(ItemStack item, boolean fromPlayer) {
        var type = item.itemType();
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof AbstractContainerScreen<?> screen)
            for (Slot slot : screen.getMenu().slots)
                if (slot.container instanceof Inventory == fromPlayer && slot.getItem().is(type)) {
                    mc.gameMode.handleContainerInput(screen.getMenu().containerId, slot.index, 0, ContainerInput.QUICK_MOVE, mc.player);
                    return;
                }
    }
}
