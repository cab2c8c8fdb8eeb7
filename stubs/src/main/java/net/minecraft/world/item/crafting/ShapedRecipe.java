// Stand-in for Minecraft's ShapedRecipe: a crafting pattern of ingredients with a fixed shape.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/**
 * The pattern is a grid of ingredients, null for a cell that must stay empty. It matches a grid
 * whose occupied area (the smallest box around the non-empty stacks) has the pattern's size and
 * fits it cell by cell, as it is or mirrored left to right.
 */
public final class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final List<Ingredient> pattern;
    private final ItemStackTemplate result;

    public ShapedRecipe(int width, int height, List<Ingredient> pattern, ItemStackTemplate result) {
        this.width = width;
        this.height = height;
        this.pattern = Collections.unmodifiableList(new ArrayList<>(pattern));
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int minX = input.width(), minY = input.height(), maxX = -1, maxY = -1;
        for (int y = 0; y < input.height(); y++)
            for (int x = 0; x < input.width(); x++)
                if (!input.getItem(x, y).isEmpty()) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
        if (maxX < 0 || maxX - minX + 1 != width || maxY - minY + 1 != height) return false;
        return fits(input, minX, minY, false) || fits(input, minX, minY, true);
    }

    private boolean fits(CraftingInput input, int left, int top, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = pattern.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(left + x, top + y);
                if (ingredient == null ? !stack.isEmpty() : !ingredient.test(stack)) return false;
            }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }
}
