// Stand-in for Minecraft's Gui: the open screen, the in-game HUD (hotbar and overlay message) and whether the HUD is hidden.
package net.minecraft.client.gui;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class Gui {
    /** Ticks an overlay message stays up. */
    private static final int OVERLAY_TICKS = 60;
    private final Minecraft minecraft;
    private Screen screen;
    public final Hud hud = new Hud();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null in game. */
    public Screen screen() {
        return screen;
    }

    /**
     * Replaces the open screen: the old one is told it was removed, held keys are released and the
     * new one is laid out for the current GUI size.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(minecraft.getGuiWidth(), minecraft.getGuiHeight());
        }
    }

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayMessageTime = OVERLAY_TICKS;
    }

    /** The overlay (action bar) message while it is shown, else null. */
    public Component overlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void tick() {
        if (overlayMessageTime > 0) overlayMessageTime--;
        if (screen != null) screen.tick();
    }

    /** The vanilla HUD: the hotbar (182 x 22, centred at the bottom) with its items, and the overlay message above it. */
    public void extractHud(GuiGraphicsExtractor graphics, float partialTick) {
        if (hud.isHidden() || minecraft.player == null) return;
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        int left = width / 2 - 91;
        graphics.fill(left, height - 22, left + 182, height, 0x80000000);
        Inventory inventory = minecraft.player.getInventory();
        int selected = inventory.getSelectedSlot();
        graphics.fill(left + selected * 20, height - 22, left + selected * 20 + 22, height, 0x80FFFFFF);
        for (int i = 0; i < Inventory.SELECTION_SIZE; i++) {
            graphics.item(inventory.getItem(i), left + 3 + i * 20, height - 19);
            graphics.itemDecorations(minecraft.font, inventory.getItem(i), left + 3 + i * 20, height - 19);
        }
        Component message = overlayMessage();
        // The message is drawn opaque until it vanishes. Minecraft fades the overlay message out
        // over its last ticks.
        if (message != null) graphics.centeredText(minecraft.font, message, width / 2, height - 68, 0xFFFFFFFF);
    }

    /** The HUD's visibility (F1 hides it). */
    public final class Hud {
        public boolean isHidden() {
            return minecraft.options.hideGui;
        }
    }
}
