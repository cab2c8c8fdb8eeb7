/*
 * Defines the drill tool item, a pickaxe whose bore area is 3x3, or 5x4 for the large variant. Its
 * starting durability is fixed by tier and size, its settings come from a config entry keyed by
 * tier with a "large_" prefix, and syncDurability replaces the stack's max damage with the
 * configured value.
 */
package de.zenlatec.tunnelcraft;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DrillItem extends Item {
    public final String tier; public final boolean large;
    public int boreWidth() { return large ? 5 : 3; }
    public int boreHeight() { return large ? 4 : 3; }
    public DrillItem(Properties properties, String tier, ToolMaterial material) { this(properties, tier, material, false); }
    public DrillItem(Properties properties, String tier, ToolMaterial material, boolean large) {
        // Durability is 2500 for "iron", 15610 for "diamond" and 20310 for any other tier, times 3
        // when large; a large iron drill gets 7500.
        super(properties.pickaxe(material, 1.0f, -2.8f).durability((tier.equals("iron") ? 2500 : tier.equals("diamond") ? 15610 : 20310) * (large ? 3 : 1)));
        this.tier = tier; this.large = large;
    }
    public TunnelConfig.DrillSettings settings() { return TunnelConfig.DRILLS.get(large ? "large_" + tier : tier); }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.tunnelcraft.drill_area", boreWidth(), boreHeight()));
    }
    /**
     * Overwrites the stack's MAX_DAMAGE component with the configured durability, replacing the
     * value set in the constructor.
     */
    public void syncDurability(ItemStack stack) { stack.set(DataComponents.MAX_DAMAGE, settings().durability().get()); }
}
