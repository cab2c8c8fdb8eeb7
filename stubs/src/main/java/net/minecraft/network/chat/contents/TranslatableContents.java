// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, formatted in the current language.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * The translated string with "%s" (next argument), "%n$s" (argument n) and "%%" (a percent
     * sign) replaced; an unknown key shows the key itself, and a broken pattern
     * shows the string as it is.
     */
    @Override
    public String resolve() {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%') {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
            if (end < format.length() && format.charAt(end) == '%' && end == i + 1) {
                out.append('%');
                i = end;
            } else if (end < format.length() && format.charAt(end) == 's' && end == i + 1) {
                out.append(arg(next++));
                i = end;
            } else if (end + 1 < format.length() && end > i + 1 && format.charAt(end) == '$' && format.charAt(end + 1) == 's') {
                out.append(arg(Integer.parseInt(format.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                return format;
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        // An argument index out of range gives an empty string in this stub, unlike Minecraft,
        // which treats that as a broken pattern and shows the translated string as it is.
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && key.equals(other.key) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
