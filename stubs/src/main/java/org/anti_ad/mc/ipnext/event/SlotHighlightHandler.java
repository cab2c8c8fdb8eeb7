// Stand-in for Inventory Profiles Next's SlotHighlightHandler: where the open container screen's slots are, for highlights.
package org.anti_ad.mc.ipnext.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.anti_ad.mc.common.math2d.Point;

public final class SlotHighlightHandler {
    public static final SlotHighlightHandler INSTANCE = new SlotHighlightHandler();

    /** Slot id to its position in the screen. */
    public Map<Integer, Point> getSlotLocations() {
        Map<Integer, Point> locations = new LinkedHashMap<>();
        if (Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?> screen)
            for (Slot slot : screen.getMenu().slots) locations.put(slot.index, new Point(slot.x, slot.y));
        return locations;
    }
}
