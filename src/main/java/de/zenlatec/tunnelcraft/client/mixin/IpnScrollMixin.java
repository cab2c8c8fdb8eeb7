/*
 * Cancels the inventory mod's scroll-to-player and scroll-to-chest actions before they start while
 * a VehicleScreen is open, so the mouse wheel does not move items there. require = 0 and @Pseudo
 * let the game run without that mod.
 */
package de.zenlatec.tunnelcraft.client.mixin;

import de.zenlatec.tunnelcraft.client.VehicleScreen;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org.anti_ad.mc.ipnext.inventory.GeneralInventoryActions", remap = false)
public abstract class IpnScrollMixin {
    @Inject(method = {"scrollToPlayer", "scrollToChest"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void tunnelcraft$preventWheelTransfer(CallbackInfo ci) {
        if (Minecraft.getInstance().gui.screen() instanceof VehicleScreen) ci.cancel();
    }
}
