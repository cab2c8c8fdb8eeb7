// Stand-in for Minecraft's TooltipDisplay component: which parts of an item's tooltip are hidden; the mod's tooltips do not ask.
package net.minecraft.world.item.component;

/**
 * Hides nothing; Minecraft's can hide components.
 */
public record TooltipDisplay() {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
}
