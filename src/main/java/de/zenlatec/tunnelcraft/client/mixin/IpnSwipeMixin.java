/*
 * Inside the inventory mod's swipe handling, replaces the test of whether the mouse path crosses a
 * slot's rectangle. On a VehicleScreen, the slot's original position is passed to
 * swipeSlotLocation, and the test uses where the screen actually draws that slot.
 */
package de.zenlatec.tunnelcraft.client.mixin;

import de.zenlatec.tunnelcraft.client.VehicleScreen;

import net.minecraft.client.Minecraft;

import org.anti_ad.mc.common.math2d.Line;
import org.anti_ad.mc.common.math2d.LineKt;
import org.anti_ad.mc.common.math2d.Rectangle;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "org.anti_ad.mc.ipnext.event.MiscHandler", remap = false)
public abstract class IpnSwipeMixin {
    @Redirect(method = "slotAction", at = @At(value = "INVOKE", target = "Lorg/anti_ad/mc/common/math2d/LineKt;intersects(Lorg/anti_ad/mc/common/math2d/Line;Lorg/anti_ad/mc/common/math2d/Rectangle;)Z"),
            require = 0, remap = false)
    private boolean tunnelcraft$visibleSwipe(Line line, Rectangle original) {
        if (Minecraft.getInstance().gui.screen() instanceof VehicleScreen screen) {
            int[] at = screen.swipeSlotLocation(original.getX(), original.getY());
            // A null location counts as a miss; otherwise the path is tested against a 16x16
            // square at the returned position.
            return at != null && LineKt.intersects(line, new Rectangle(at[0], at[1], 16, 16));
        }
        // Other screens keep the mod's own test unchanged.
        return LineKt.intersects(line, original);
    }
}
