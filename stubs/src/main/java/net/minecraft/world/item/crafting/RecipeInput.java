// Stand-in for Minecraft's RecipeInput: the stacks a recipe is matched against.
package net.minecraft.world.item.crafting;

/**
 * Declares nothing here, unlike Minecraft's, which has getItem and size for its stacks.
 */
public interface RecipeInput {
}
