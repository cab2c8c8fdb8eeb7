// Stand-in for Minecraft's RecipeHolder: a recipe as the recipe manager hands it out (no caller asks for its id).
package net.minecraft.world.item.crafting;

public record RecipeHolder<T extends Recipe<?>>(T value) {
}
