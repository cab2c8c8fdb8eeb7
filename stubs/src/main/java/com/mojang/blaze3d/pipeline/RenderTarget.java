// Stand-in for Minecraft's RenderTarget: the frame last drawn into it — its pixel size and the recorded GUI.
package com.mojang.blaze3d.pipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class RenderTarget {
    public int width;
    public int height;
    /** Pixels per GUI pixel in the last frame. */
    private int guiScale = 1;
    private GuiGraphicsExtractor gui;

    /** Host: the frame just drawn. */
    public void setFrame(int width, int height, int guiScale, GuiGraphicsExtractor gui) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        this.gui = gui;
    }

    public int guiScale() {
        return guiScale;
    }

    /** The GUI draws of the last frame, or null before the first. */
    public GuiGraphicsExtractor gui() {
        return gui;
    }
}
