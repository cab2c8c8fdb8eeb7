// Stand-in for Minecraft's ItemSlotMouseAction: extra mouse handling a container screen applies to matching slots.
package net.minecraft.client.gui;

import net.minecraft.world.inventory.Slot;

public interface ItemSlotMouseAction {
    boolean matches(Slot slot);

    /** The mouse left a slot this action matched. */
    void onStopHovering(Slot slot);
}
