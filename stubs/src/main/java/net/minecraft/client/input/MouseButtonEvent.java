// Stand-in for Minecraft's MouseButtonEvent: a mouse button pressed or released at a GUI position.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public int modifiers() {
        return buttonInfo.modifiers();
    }

    public boolean hasShiftDown() {
        return (modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
