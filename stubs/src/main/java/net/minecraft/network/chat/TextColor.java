// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is one of the chat colours.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value, String name) {
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** A chat colour name ("gold") or "#RRGGBB"; null when it is neither. */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return new TextColor(Integer.parseInt(text.substring(1), 16), null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        return format == null ? null : fromLegacyFormat(format);
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }
}
