/*
 * Builds the engine item's tooltip: a slot line, then drive, bore and fuel bonuses as whole
 * percentages. Each factor starts from a fixed per-tier default (tier 1, 2, or any other tier) and
 * is replaced by the configured value once the config spec is loaded. A factor of 1.2 shows as 20,
 * and 1.35 rounds to 35.
 */
package de.zenlatec.tunnelcraft;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class EngineItem extends Item {
    public final int tier;
    public EngineItem(Properties properties, int tier) { super(properties); this.tier = tier; }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.tunnelcraft.engine_slot"));
        // The settings are looked up right away but only read after the SPEC.isLoaded() check
        // below.
        var settings = TunnelConfig.ENGINES.get(tier);
        double drive = switch (tier) { case 1 -> 1.1D; case 2 -> 1.2D; default -> 1.3D; };
        double bore = switch (tier) { case 1 -> 1.15D; case 2 -> 1.2D; default -> 1.25D; };
        double fuel = switch (tier) { case 1 -> 1.1D; case 2 -> 1.2D; default -> 1.35D; };
        if (TunnelConfig.SPEC.isLoaded()) { drive = settings.drive().get(); bore = settings.bore().get(); fuel = settings.fuel().get(); }
        lines.accept(Component.translatable("tooltip.tunnelcraft.engine_drive", Math.round((drive - 1.0D) * 100.0D)));
        lines.accept(Component.translatable("tooltip.tunnelcraft.engine_bore", Math.round((bore - 1.0D) * 100.0D)));
        lines.accept(Component.translatable("tooltip.tunnelcraft.engine_fuel", Math.round((fuel - 1.0D) * 100.0D)));
    }
}
