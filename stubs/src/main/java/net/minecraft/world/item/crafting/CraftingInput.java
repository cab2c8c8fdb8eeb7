// Stand-in for Minecraft's CraftingInput: the stacks of a crafting grid, row by row.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /** A width x height grid; items lists the cells row by row. */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height)
            throw new IllegalArgumentException("Grid " + width + "x" + height + " needs " + width * height + " stacks, got " + items.size());
        // Kept whole; Minecraft's trims empty outer rows and columns.
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }
}
