// Stand-in for Minecraft's TooltipFlag: whether tooltips show advanced (F3+H) details; the mod's tooltips do not ask.
package net.minecraft.world.item;

/**
 * Lacks Minecraft's isAdvanced and isCreative.
 */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
