// Stand-in for Minecraft's ContainerInput: the kind of click made on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /** Left (button 0) or right (button 1) click: take, place or swap with the carried stack. */
    PICKUP,
    /** Shift click: the menu's quickMoveStack moves the slot's stack elsewhere. */
    QUICK_MOVE
}
