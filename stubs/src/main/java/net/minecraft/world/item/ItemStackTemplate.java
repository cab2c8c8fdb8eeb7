// Stand-in for Minecraft's ItemStackTemplate: an item and a count from which fresh stacks are made.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
    public ItemStackTemplate(Item item) {
        this(item, 1);
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
