/*
 * If the inventory mod is present, lets a VehicleScreen rewrite the slot locations its highlight
 * handler returns. The screen gets the original map and a Point constructor and returns the
 * replacement map. On any other screen the original result stays.
 */
package de.zenlatec.tunnelcraft.client.mixin;

import de.zenlatec.tunnelcraft.client.VehicleScreen;

import java.util.Map;

import net.minecraft.client.Minecraft;

import org.anti_ad.mc.common.math2d.Point;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.anti_ad.mc.ipnext.event.SlotHighlightHandler", remap = false)
public abstract class IpnSlotHighlightMixin {
    @Inject(method = "getSlotLocations", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void tunnelcraft$slotLocations(CallbackInfoReturnable<Map<Integer, Point>> cir) {
        if (Minecraft.getInstance().gui.screen() instanceof VehicleScreen screen)
            cir.setReturnValue(screen.overlaySlotLocations(cir.getReturnValue(), Point::new));
    }
}
