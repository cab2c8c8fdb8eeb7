/*
 * Storage upgrade item that records its tier and the slot units it grants. Its tooltip shows the
 * cargo capacity those units give under the current server config.
 */
package de.zenlatec.tunnelcraft;

import de.zenlatec.tunnelcraft.core.TunnelGeometry;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class StorageItem extends Item {
    public final int tier;
    public final int units;

    public StorageItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
        // Tier 3 grants four units, while lower tiers grant as many units as their tier number.
        units = tier == 3 ? 4 : tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        int base = 54, perUnit = 27, maxUnits = 4;
        // Config values are read only once the server spec is loaded; before that the tooltip uses
        // the spec's default numbers.
        if (TunnelConfig.SPEC.isLoaded()) {
            base = TunnelConfig.BASE_SLOTS.get();
            perUnit = TunnelConfig.UPGRADE_SLOTS.get();
            maxUnits = TunnelConfig.MAX_UPGRADES.get();
        }
        // Units are capped by the configured maximum before the total is computed; the first
        // tooltip figure is the slots added above the base, floored at zero.
        int total = TunnelGeometry.slots(base, perUnit, Math.min(units, maxUnits), DrillVehicle.CARGO_MAX);
        lines.accept(Component.translatable("tooltip.tunnelcraft.storage_capacity",
                Math.max(0, total - base), total));
        lines.accept(Component.translatable("tooltip.tunnelcraft.storage_single"));
        lines.accept(Component.translatable("tooltip.tunnelcraft.storage_remove"));
    }
}
