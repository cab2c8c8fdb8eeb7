// Stand-in for Minecraft's InputConstants: keyboard and mouse keys by type and code, with their names.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    /** Keys held down now; the host's input sets them, as the window would report them. */
    private static final java.util.Set<Key> DOWN = new java.util.HashSet<>();

    /** The key a key event is about. */
    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /**
     * Answers from the set the host fills; Minecraft's own class asks GLFW about a window instead.
     */
    public static boolean isKeyDown(int key) {
        return DOWN.contains(Type.KEYSYM.getOrCreate(key));
    }

    /** The host's input: a key or button went down or up. */
    public static void setDown(Key key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }

    /** The key saved under this name ("key.keyboard.b", "key.mouse.5"), UNKNOWN if there is none. */
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            Key key = type.byName(name);
            if (key != null) return key;
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c, name(c)));
        }

        Key byName(String name) {
            if (!name.startsWith(prefix + ".")) return null;
            String rest = name.substring(prefix.length() + 1);
            if (this == KEYSYM) {
                if (rest.equals("unknown")) return UNKNOWN;
                for (Map.Entry<Integer, String> entry : GlfwNames.KEYS.entrySet())
                    if (entry.getValue().equals(rest)) return getOrCreate(entry.getKey());
                return null;
            }
            try {
                int number = Integer.parseInt(rest);
                return getOrCreate(number - 1);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Buttons 0 to 2 get numbers here too, where Minecraft names them key.mouse.left,
         * key.mouse.right and key.mouse.middle.
         */
        private String name(int code) {
            return switch (this) {
                case KEYSYM -> prefix + "." + GlfwNames.KEYS.getOrDefault(code, "unknown");
                // Mouse buttons count from 1 in their names: GLFW button 4 is "key.mouse.5".
                case MOUSE -> prefix + "." + (code + 1);
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** "B", "Left Control", "Button 5": the name's last parts, capitalised. */
        public Component getDisplayName() {
            // Always a literal English text here, whereas Minecraft builds display names through
            // translation.
            if (this == UNKNOWN) return Component.literal("Not bound");
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            String rest = name.substring(name.indexOf('.', name.indexOf('.') + 1) + 1);
            StringBuilder text = new StringBuilder();
            for (String word : rest.split("\\.")) {
                if (!text.isEmpty()) text.append(' ');
                text.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            return Component.literal(text.toString());
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Key names from GLFW's own constants: GLFW_KEY_LEFT_CONTROL gives "left.control". The class
     * file is read without loading the class, which would need the native library.
     */
    private static final class GlfwNames {
        static final Map<Integer, String> KEYS = read();

        private static Map<Integer, String> read() {
            Map<Integer, String> names = new HashMap<>();
            try (InputStream in = InputConstants.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                if (in == null) return names;
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                        if (field.startsWith("GLFW_KEY_") && value instanceof Integer code && code >= 0
                                && !field.equals("GLFW_KEY_LAST"))
                            names.putIfAbsent(code, field.substring(9).toLowerCase(Locale.ROOT).replace('_', '.'));
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return names;
        }
    }
}
