// Stand-in for Minecraft's Font: text measured with one fixed advance per character (6 pixels).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every character, letter or space, advances this many pixels. */
    public static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        // Every character advances by the same fixed amount here. Minecraft measures each glyph
        // and skips formatting codes.
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth / GLYPH_WIDTH);
        int count = text.codePointCount(0, text.length());
        return count <= fits ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }
}
