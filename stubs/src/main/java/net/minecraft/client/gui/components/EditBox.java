// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, length limit, hint and change listener.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the length limit), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Inserts text at the cursor, as much as the length limit leaves room for. */
    public void insertText(String text) {
        String fitted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (fitted.isEmpty()) return;
        value = value.substring(0, cursor) + fitted + value.substring(cursor);
        cursor += fitted.length();
        changed();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The section sign is accepted here; Minecraft's allowed-character check rejects it along
        // with control characters.
        if (!isActive() || !isFocused() || event.codepoint() < 32 || event.codepoint() == 127) return false;
        insertText(event.codepointAsString());
        return true;
    }

    /** Backspace, Delete, the arrows, Home and End edit and move; other keys are not taken. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) return false;
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The cursor always goes to the end, unlike Minecraft, which places it at the clicked
        // character.
        cursor = value.length();
    }

    /** A framed black box with the text, or the hint in grey while the text is empty. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null) {
            graphics.text(font, hint, getX() + 4, textY, 0xFF707070, false);
        } else {
            graphics.text(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, textY, 0xFFE0E0E0, true);
        }
    }
}
