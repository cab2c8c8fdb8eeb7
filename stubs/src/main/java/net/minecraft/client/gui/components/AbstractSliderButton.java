// Stand-in for Minecraft's AbstractSliderButton: a widget holding a value from 0 to 1 that clicks, drags and arrow keys move.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** Width of the handle; the value runs over the rest of the track. */
    private static final int HANDLE = 8;
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Clamps to 0..1, then applies the value and refreshes the message. */
    protected void setValue(double value) {
        this.value = Math.clamp(value, 0.0, 1.0);
        // Runs even when the clamped value is unchanged, unlike Minecraft, which calls applyValue
        // only when the value actually changes.
        applyValue();
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE / 2.0)) / (width - HANDLE));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    /** Left and right arrows move the value by one pixel of track. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) return false;
        if (event.key() == GLFW.GLFW_KEY_LEFT || event.key() == GLFW.GLFW_KEY_RIGHT) {
            setValue(value + (event.key() == GLFW.GLFW_KEY_LEFT ? -1.0 : 1.0) / (width - HANDLE));
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF3C3C3C);
        int handle = getX() + (int) (value * (width - HANDLE));
        graphics.fill(handle, getY(), handle + HANDLE, getBottom(), isHovered ? 0xFFB0B0B0 : 0xFF8A8A8A);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
