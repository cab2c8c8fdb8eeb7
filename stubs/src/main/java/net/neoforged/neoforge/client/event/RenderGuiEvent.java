// Stand-in for NeoForge's RenderGuiEvent: posted on the game bus while a frame draws the in-game HUD.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphicsExtractor guiGraphics;

    protected RenderGuiEvent(GuiGraphicsExtractor guiGraphics, float partialTick) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return guiGraphics;
    }

    /** Posted after the vanilla HUD is drawn, before any screen. */
    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphicsExtractor guiGraphics, float partialTick) {
            super(guiGraphics, partialTick);
        }
    }
}
