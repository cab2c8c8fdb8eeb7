// Stand-in for NeoForge's KeyModifier: the Control, Shift or Alt key a key mapping needs held.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    /**
     * Control keys only; NeoForge uses the Command keys on macOS.
     */
    CONTROL(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE();

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    /** True for a key that is itself one of the modifier keys. */
    public static boolean isKeyCodeModifier(InputConstants.Key key) {
        return getKeyModifier(key) != NONE;
    }

    /** The modifier this key is, NONE for any other key. */
    public static KeyModifier getKeyModifier(InputConstants.Key key) {
        if (key.getType() == InputConstants.Type.KEYSYM)
            for (KeyModifier modifier : values()) if (modifier.matches(key)) return modifier;
        return NONE;
    }

    public boolean matches(InputConstants.Key key) {
        if (key.getType() != InputConstants.Type.KEYSYM) return false;
        for (int code : keys) if (code == key.getValue()) return true;
        return false;
    }

    /** NONE is always active; the others while one of their keys is held. */
    public boolean isActive() {
        if (this == NONE) return true;
        for (int code : keys) if (InputConstants.isKeyDown(code)) return true;
        return false;
    }
}
