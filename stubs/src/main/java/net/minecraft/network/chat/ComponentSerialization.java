// Stand-in for Minecraft's ComponentSerialization: the codec of text components (JSON text format).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * A component is a map: "text" or "translate" (with the "with" arguments), the
 * style fields ("color", "bold", ...) and "extra" for the siblings. A plain string is a literal
 * and a list is its first element with the others as siblings. Arguments keep their kind: a
 * component stays a component, a number a number, a boolean a boolean and a string a string.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            return DataResult.success(encode(ops, input));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(decode(ops, input));
            } catch (IllegalArgumentException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    /**
     * Always writes a map, even for a plain literal with no style and no siblings, which
     * Minecraft's codec writes as a bare string. Contents other than literal or translatable are
     * written as their resolved text under "text".
     */
    private static <T> T encode(DynamicOps<T> ops, Component component) {
        Map<String, T> map = new LinkedHashMap<>();
        switch (component.getContents()) {
            case TranslatableContents t -> {
                map.put("translate", ops.createString(t.getKey()));
                if (t.getArgs().length > 0) {
                    List<T> args = new ArrayList<>();
                    for (Object arg : t.getArgs()) args.add(encodeArg(ops, arg));
                    map.put("with", ops.createList(args.stream()));
                }
            }
            case PlainTextContents p -> map.put("text", ops.createString(p.text()));
            default -> map.put("text", ops.createString(component.getContents().resolve()));
        }
        Style style = component.getStyle();
        if (style.color() != null) map.put("color", ops.createString(style.color().serialize()));
        Boolean[] flags = {style.bold(), style.italic(), style.underlined(), style.strikethrough(), style.obfuscated()};
        for (int i = 0; i < FLAGS.length; i++) if (flags[i] != null) map.put(FLAGS[i], ops.createBoolean(flags[i]));
        if (!component.getSiblings().isEmpty())
            map.put("extra", ops.createList(component.getSiblings().stream().map(s -> encode(ops, s))));
        return ops.createMap(map);
    }

    private static <T> T encodeArg(DynamicOps<T> ops, Object arg) {
        return switch (arg) {
            case Component c -> encode(ops, c);
            case Boolean b -> ops.createBoolean(b);
            case Number n -> ops.createNumeric(n);
            default -> ops.createString(String.valueOf(arg));
        };
    }

    private static <T> Component decode(DynamicOps<T> ops, T input) {
        DataResult<String> string = ops.getStringValue(input);
        if (string.isSuccess()) return Component.literal(string.getOrThrow());
        DataResult<List<T>> list = ops.getList(input);
        if (list.isSuccess()) {
            List<T> parts = list.getOrThrow();
            if (parts.isEmpty()) throw new IllegalArgumentException("Empty component list");
            MutableComponent first = decode(ops, parts.getFirst()).copy();
            for (T part : parts.subList(1, parts.size())) first.append(decode(ops, part));
            return first;
        }
        Map<String, T> map = ops.getMap(input).getOrThrow(IllegalArgumentException::new);
        MutableComponent component;
        // Only text and translate contents are read, and of the style only color, the five flags
        // and extra. Keys such as fallback, keybind, score, selector, nbt, font, insertion and the
        // click and hover events are ignored, so a map holding only keybind throws here while
        // Minecraft's codec reads it.
        if (map.containsKey("translate")) {
            String key = ops.getStringValue(map.get("translate")).getOrThrow(IllegalArgumentException::new);
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with"))
                for (T arg : ops.getList(map.get("with")).getOrThrow(IllegalArgumentException::new))
                    args.add(decodeArg(ops, arg));
            component = MutableComponent.create(new TranslatableContents(key, args.toArray()));
        } else if (map.containsKey("text")) {
            component = Component.literal(ops.getStringValue(map.get("text")).getOrThrow(IllegalArgumentException::new));
        } else {
            throw new IllegalArgumentException("Component without text or translate: " + input);
        }
        Style style = Style.EMPTY;
        if (map.containsKey("color")) {
            String name = ops.getStringValue(map.get("color")).getOrThrow(IllegalArgumentException::new);
            TextColor color = TextColor.parseColor(name);
            if (color == null) throw new IllegalArgumentException("Unknown colour " + name);
            style = style.withColor(color);
        }
        Boolean[] flags = new Boolean[FLAGS.length];
        for (int i = 0; i < FLAGS.length; i++)
            if (map.containsKey(FLAGS[i])) flags[i] = ops.getBooleanValue(map.get(FLAGS[i])).getOrThrow(IllegalArgumentException::new);
        component.setStyle(new Style(style.color(), flags[0], flags[1], flags[2], flags[3], flags[4]));
        if (map.containsKey("extra"))
            for (T sibling : ops.getList(map.get("extra")).getOrThrow(IllegalArgumentException::new))
                component.append(decode(ops, sibling));
        return component;
    }

    private static <T> Object decodeArg(DynamicOps<T> ops, T arg) {
        DataResult<String> string = ops.getStringValue(arg);
        if (string.isSuccess()) return string.getOrThrow();
        DataResult<Number> number = ops.getNumberValue(arg);
        if (number.isSuccess()) return number.getOrThrow();
        DataResult<Boolean> bool = ops.getBooleanValue(arg);
        if (bool.isSuccess()) return bool.getOrThrow();
        return decode(ops, arg);
    }
}
