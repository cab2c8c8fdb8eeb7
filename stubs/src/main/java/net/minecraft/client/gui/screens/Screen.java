// Stand-in for Minecraft's Screen: a full-window GUI with widgets, focus, and mouse and key handling.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Lays the screen out for a GUI of this size: the widgets are dropped and init builds them again. */
    public void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void resize(int width, int height) {
        init(width, height);
    }

    public void tick() {
    }

    /** The screen is being replaced or closed. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public List<? extends GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public void setFocused(GuiEventListener child) {
        if (focused == child) return;
        if (focused != null) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }

    /** Dims what lies behind the screen: the world when there is one. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // This stub draws one flat fill, where Minecraft's screen also blurs what lies behind it
        // and shows a panorama when there is no world.
        graphics.fill(0, 0, width, height, minecraft != null && minecraft.level != null ? 0xA0101010 : 0xFF202020);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape closes; Tab moves the focus; other keys go to the focused child. */
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            // Escape always closes here, while Minecraft's screen closes only when
            // shouldCloseOnEsc allows it.
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        // Only Tab moves the focus in this stub, while Minecraft's screen also moves it with the
        // arrow keys.
        if (event.key() == GLFW.GLFW_KEY_TAB) {
            focusNext(event.hasShiftDown() ? -1 : 1);
            return true;
        }
        return false;
    }

    private void focusNext(int step) {
        if (children.isEmpty()) return;
        int at = focused == null ? (step > 0 ? -1 : 0) : children.indexOf(focused);
        setFocused(children.get(Math.floorMod(at + step, children.size())));
    }

    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** The first child that takes the click gets the focus; a click on nothing clears it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging && focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener child : children)
            if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, scrollX, scrollY)) return true;
        return false;
    }
}
