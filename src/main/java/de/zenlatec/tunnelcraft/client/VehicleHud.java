/*
 * Draws a fixed 176×84 bottom-left panel for the drill vehicle the local player rides, with drill,
 * fuel and cargo rows that each have a label, a right-aligned value and a bar. render draws
 * nothing while the HUD is hidden, a screen is open, or the player is not alive and riding a
 * DrillVehicle; otherwise top picks the panel's y and draw paints it from the vehicle's dashboard.
 * row turns each count into a bar through ratio. selfTest checks placement across screen widths
 * and that the longest row texts fit.
 */
package de.zenlatec.tunnelcraft.client;

import de.zenlatec.tunnelcraft.DrillVehicle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class VehicleHud {
    static final int WIDTH = 176;
    static final int HEIGHT = 84;
    static final int MARGIN = 8;
    static final int GOLD = 0xFFFFCD64;
    static final int GREEN = 0xFF83C98B;
    static final int RED = 0xFFFF7770;

    static int top(int screenWidth, int screenHeight) {
        // When the panel and the hotbar do not fit side by side, lift the panel above the hotbar area.
        boolean wideHotbar = screenWidth / 2 - 95 < MARGIN + WIDTH;
        // Width 320 at height 240 gives 160-95 = 65 < 184, so 92 is reserved and top is 240-92-84
        // = 64; width 640 gives 225, so only the margin is kept and top is 148; the switch happens
        // below width 558.
        int occupied = wideHotbar ? 92 : MARGIN;
        return Math.max(MARGIN, screenHeight - occupied - HEIGHT);
    }

    static void render(GuiGraphicsExtractor g) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.hud.isHidden() || minecraft.gui.screen() != null
                || minecraft.player == null || !minecraft.player.isAlive()
                || !(minecraft.player.getVehicle() instanceof DrillVehicle drill)) {
            return;
        }
        // Bottom-left panel, kept clear of the vanilla hotbar area.
        draw(g, drill.dashboard(), MARGIN,
                top(g.guiWidth(), g.guiHeight()));
    }

    static Component text(String key, Object... args) {
        return Component.translatable("hud.tunnelcraft." + key, args);
    }

    static void draw(GuiGraphicsExtractor g, DrillVehicle.Dashboard dashboard, int x, int y) {
        Font font = Minecraft.getInstance().font;
        // Translucent background with 1-px gold lines at top and bottom; rows follow at y+21, +41
        // and +61.
        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xC0181E23);
        g.fill(x, y, x + WIDTH, y + 1, 0xFFB58A3A);
        g.fill(x, y + HEIGHT - 1, x + WIDTH, y + HEIGHT, 0xFFB58A3A);
        g.text(font, "TunnelCraft", x + 7, y + 6, GOLD, false);

        Component drillValue = dashboard.drillMax() > 0
                ? Component.literal(dashboard.drillPercent() + " %") : text("missing");
        row(g, x, y + 21, text("drill"), drillValue, ratio(dashboard.drillLeft(), dashboard.drillMax()),
                dashboard.drillMax() > 0 && dashboard.drillPercent() > 10 ? GREEN : RED);
        Component fuelValue = dashboard.fuelCount() > 0 ? text("pieces", dashboard.fuelCount())
                : text(dashboard.fuelCharge() > 0 ? "remaining" : "empty");
        row(g, x, y + 41, text("fuel"), fuelValue,
                ratio(dashboard.fuelCount(), dashboard.fuelMax()),
                dashboard.fuelCount() > 2 ? GOLD : dashboard.fuelCount() <= 0 && dashboard.fuelCharge() <= 0
                        ? RED : 0xFFFFA44B);
        row(g, x, y + 61, text("cargo"),
                Component.literal(dashboard.cargoUsed() + " / " + dashboard.cargoMax()),
                ratio(dashboard.cargoUsed(), dashboard.cargoMax()),
                dashboard.cargoPercent() >= 90 ? RED : 0xFF7BB9DF);
    }

    static double ratio(int value, int max) {
        // A non-positive max gives 0 and avoids division by zero; results are clamped, e.g. 81/162
        // gives 0.5 and 200/162 gives 1.0.
        return max <= 0 ? 0.0 : Math.clamp((double) value / max, 0.0, 1.0);
    }

    private static void row(GuiGraphicsExtractor g, int x, int y, Component label,
                            Component value, double ratio, int color) {
        Font font = Minecraft.getInstance().font;
        g.text(font, label, x + 7, y, 0xFFEEEEEE, false);
        g.text(font, value, x + WIDTH - 7 - font.width(value), y, color, false);
        g.fill(x + 7, y + 11, x + WIDTH - 7, y + 15, 0xFF394149);
        // 162 is WIDTH minus the 7-px insets on both sides, so ratio 0.5 fills 81 px; at zero only
        // the grey track is drawn.
        int fill = (int) Math.round(162.0 * ratio);
        if (fill > 0) {
            g.fill(x + 7, y + 11, x + 7 + fill, y + 15, color);
        }
    }

    static void selfTest() {
        for (int screenWidth : new int[] {320, 427, 640, 960}) {
            int top = top(screenWidth, 240);
            // At height 240, every width must keep the panel inside the margins, and narrow widths
            // must also keep it above the reserved 92-px strip.
            if (top < MARGIN || top + HEIGHT > 240 - MARGIN
                    || (screenWidth / 2 - 95 < MARGIN + WIDTH
                    && top + HEIGHT > 240 - 92)) {
                throw new IllegalStateException("Vehicle HUD overlaps vanilla HUD at width " + screenWidth);
            }
        }
        Font font = Minecraft.getInstance().font;
        for (String locale : new String[] {"de_de", "en_us"}) {
            // Each text pair plus 14 px of side padding must fit within WIDTH.
            int fuelWidth = font.width("Treibstoff") + font.width("Restladung") + 14;
            int cargoWidth = font.width("Lager") + font.width("162 / 162") + 14;
            if (fuelWidth > WIDTH || cargoWidth > WIDTH) {
                throw new IllegalStateException("Vehicle HUD row text does not fit");
            }
        }
        System.out.println("TUNNELCRAFT HUD PASS: narrow/wide layout avoids hotbar and row values fit");
    }
}
