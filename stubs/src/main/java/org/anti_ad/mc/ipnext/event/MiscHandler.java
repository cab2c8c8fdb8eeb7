// Stand-in for Inventory Profiles Next's MiscHandler: a swipe across the open container screen shift-clicks the filled slots it crosses.
package org.anti_ad.mc.ipnext.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.anti_ad.mc.common.math2d.Line;
import org.anti_ad.mc.common.math2d.LineKt;
import org.anti_ad.mc.common.math2d.Rectangle;

public final class MiscHandler {
    public static final MiscHandler INSTANCE = new MiscHandler();

    public void slotAction(Line line) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gui.screen() instanceof AbstractContainerScreen<?> screen)
            for (Slot slot : screen.getMenu().slots)
                if (slot.hasItem() && LineKt.intersects(line, new Rectangle(screen.getLeftPos() + slot.x, screen.getTopPos() + slot.y, 16, 16)))
                    mc.gameMode.handleContainerInput(screen.getMenu().containerId, slot.index, 0, ContainerInput.QUICK_MOVE, mc.player);
    }
}
