/*
 * Places a DrillVehicle from the held item when it is used on a block, and marks items that carry
 * saved vehicle data in their tooltip. isPacked is the shared test: it is true when the stack's
 * custom data holds a TunnelCraftVehicle key. Both the tooltip line and the rule in useOn for
 * consuming the item depend on it.
 */
package de.zenlatec.tunnelcraft;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class VehicleItem extends Item {
    public VehicleItem(Properties properties) {
        super(properties);
    }

    /**
     * The tag is copied before the key check. A stack with no custom data falls back to the empty
     * value and gives false.
     */
    static boolean isPacked(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .contains("TunnelCraftVehicle");
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag flag
    ) {
        if (isPacked(stack)) {
            tooltip.accept(Component.translatable("tooltip.tunnelcraft.packed"));
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The vehicle goes into the block next to the clicked face, so clicking the top of a floor
        // block places it one block above that block.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());

        // All spawning happens on the server; the client skips this block and just reports
        // SUCCESS.
        if (!level.isClientSide()) {
            DrillVehicle vehicle = TunnelCraft.VEHICLE.get()
                    .create(level, EntitySpawnReason.SPAWN_ITEM_USE);

            if (vehicle == null) return InteractionResult.FAIL;

            vehicle.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            // Facing snaps to the nearest quarter turn. A player yaw of 100 gives 100/90 ≈ 1.11,
            // which rounds to 1, so the vehicle faces 90 degrees. Without a player it faces yaw 0.
            vehicle.setYRot(context.getPlayer() == null
                    ? 0
                    : Math.round(context.getPlayer().getYRot() / 90.0F) * 90.0F);

            // The collision test runs after position and rotation are set, so it checks the final
            // placement, and a blocked spot fails before the stack is touched.
            if (!level.noCollision(vehicle)) return InteractionResult.FAIL;

            vehicle.restorePacked(context.getItemInHand());

            if (!level.addFreshEntity(vehicle)) return InteractionResult.FAIL;

            // Creative players keep an unpacked item, but a packed item is consumed even in
            // creative mode.
            if (!isPacked(context.getItemInHand())
                    && context.getPlayer() != null
                    && context.getPlayer().getAbilities().instabuild) {
                return InteractionResult.SUCCESS;
            }

            context.getItemInHand().shrink(1);
        }

        return InteractionResult.SUCCESS;
    }
}
