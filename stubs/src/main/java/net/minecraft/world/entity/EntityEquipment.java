// Stand-in for Minecraft's EntityEquipment: what an entity holds outside its main inventory (the off hand).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/**
 * Holds only the off hand, unlike Minecraft's, which keeps every equipment slot.
 */
public class EntityEquipment {
    private ItemStack offhand = ItemStack.EMPTY;

    public ItemStack offhand() {
        return offhand;
    }

    public void setOffhand(ItemStack stack) {
        offhand = stack;
    }

    public void clear() {
        offhand = ItemStack.EMPTY;
    }
}
