/*
 * Item class for the tunnel modules, where a constructor flag decides whether the item is a
 * configurable void filter or a plain module. Filter state lives in the stack's custom data
 * component as a comma-joined id string plus a void-all boolean. setFilters and setVoidAll write
 * it, and filters and voidAll read it back, which the tooltip also relies on. Using a filter
 * module in air or on a block opens a VoidFilterMenu for the hand holding it, while plain modules
 * pass the interaction on.
 */
package de.zenlatec.tunnelcraft;

import de.zenlatec.tunnelcraft.core.ModuleFilter;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class ModuleItem extends Item {
    /**
     * Custom-data keys; the filter entry holds ids joined with commas, which ModuleFilter.parse
     * turns back into a set.
     */
    private static final String FILTER_KEY = "TunnelCraftVoidFilter";
    private static final String ALL_KEY = "TunnelCraftVoidAll";
    /**
     * Among the registrations in TunnelCraft, only the void module sets this; it gates menu
     * opening and picks the tooltip layout.
     */
    private final boolean filterModule;

    public ModuleItem(Properties properties, boolean filterModule) {
        super(properties);
        this.filterModule = filterModule;
    }

    public static Set<String> filters(ItemStack stack) {
        // Works on a copied tag, so a stack without custom data or without the key hands an empty
        // string to the parser.
        String value = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getStringOr(FILTER_KEY, "");
        return ModuleFilter.parse(value);
    }

    public static boolean voidAll(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBooleanOr(ALL_KEY, false);
    }

    static void setVoidAll(ItemStack stack, boolean enabled) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // Disabling removes the key rather than storing false, since voidAll already reads a
            // missing key as false.
            if (enabled) tag.putBoolean(ALL_KEY, true); else tag.remove(ALL_KEY);
        });
    }

    static void setFilters(ItemStack stack, Set<String> filters) {
        // An empty set joins to an empty string and removes the key, so a cleared filter leaves no
        // entry behind; ids are stored in the set's iteration order.
        String value = String.join(",", filters);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (value.isEmpty()) tag.remove(FILTER_KEY); else tag.putString(FILTER_KEY, value);
        });
    }

    private InteractionResult openFilter(Level level, Player player, InteractionHand hand) {
        if (!filterModule) return InteractionResult.PASS;
        // The menu is opened only on the server, but both sides return SUCCESS so the click is
        // consumed rather than passed on.
        if (!level.isClientSide()) player.openMenu(new SimpleMenuProvider((id, inventory, owner)
                -> new VoidFilterMenu(id, inventory, hand), Component.translatable("item.tunnelcraft.void_module")));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // onItemUseFirst runs before the clicked block's own interaction, so a filter module opens
        // its menu even when aimed at an interactive block; uses without a player pass.
        return context.getPlayer() == null
                ? InteractionResult.PASS
                : openFilter(context.getLevel(), context.getPlayer(), context.getHand());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return context.getPlayer() == null
                ? InteractionResult.PASS
                : openFilter(context.getLevel(), context.getPlayer(), context.getHand());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return openFilter(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.tunnelcraft.module_slot"));
        // Plain modules show one description chosen by which registered item the stack is; any
        // stack that is neither light nor swim falls back to the fluid text.
        if (!filterModule) {
            tooltip.accept(Component.translatable(
                    stack.is(TunnelCraft.LIGHT_MODULE.get())
                            ? "tooltip.tunnelcraft.light_module"
                            : stack.is(TunnelCraft.SWIM_MODULE.get())
                                    ? "tooltip.tunnelcraft.swim_module"
                                    : "tooltip.tunnelcraft.fluid_module"));
            return;
        }
        tooltip.accept(Component.translatable("tooltip.tunnelcraft.filter_configure"));
        tooltip.accept(Component.translatable("tooltip.tunnelcraft.filter_clear"));
        if (voidAll(stack)) tooltip.accept(Component.translatable("tooltip.tunnelcraft.void_all"));
        Set<String> selected = filters(stack);
        tooltip.accept(Component.translatable("tooltip.tunnelcraft.filter_count", selected.size()));
        // At most eight ids are listed, indented; with 11 selected, eight are shown and the last
        // line reports 3 more.
        selected.stream().limit(8).forEach(id -> tooltip.accept(Component.literal("  " + id)));
        if (selected.size() > 8)
            tooltip.accept(Component.translatable("tooltip.tunnelcraft.filter_more", selected.size() - 8));
    }
}
