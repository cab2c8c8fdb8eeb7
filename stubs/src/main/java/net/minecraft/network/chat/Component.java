// Stand-in for Minecraft's Component: a text with contents, style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    List<Component> getSiblings();

    Style getStyle();

    /** The whole text in the current language: own contents, then each sibling. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }

    /** A mutable copy with the same contents, style and siblings. */
    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents(), getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(PlainTextContents.create(text), Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), Style.EMPTY);
    }
}
