// Stand-in for Minecraft's TagParser: reads NBT from its text form (SNBT), as Tag.toString writes it.
package net.minecraft.nbt;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** The compound in the text; throws IllegalArgumentException on anything else or on trailing text. */
    public static CompoundTag parseCompoundFully(String text) {
        // Errors come as the unchecked IllegalArgumentException carrying the position and the
        // whole text; Minecraft's parseCompoundFully throws the checked CommandSyntaxException.
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skipSpace();
        if (parser.pos != text.length()) throw parser.error("Trailing text");
        if (!(tag instanceof CompoundTag compound)) throw parser.error("Not a compound");
        return compound;
    }

    private Tag value() {
        skipSpace();
        if (pos >= text.length()) throw error("Expected a value");
        char c = text.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return new StringTag(quoted());
        return scalar(unquoted());
    }

    private CompoundTag compound() {
        CompoundTag tag = new CompoundTag();
        pos++;
        skipSpace();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            skipSpace();
            String key = peek() == '"' || peek() == '\'' ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected a key");
            expect(':');
            tag.put(key, value());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else {
                expect('}');
                return tag;
            }
        }
    }

    /**
     * Typed arrays are not read, unlike Minecraft's parser, which reads [B;...], [I;...] and
     * [L;...] as byte, int and long arrays. Here "[B;1b]" reads "B" as a string, because
     * Byte.parseByte("") fails, and then expect(']') throws at the semicolon.
     */
    private ListTag list() {
        ListTag tag = new ListTag();
        pos++;
        skipSpace();
        if (peek() == ']') {
            pos++;
            return tag;
        }
        while (true) {
            tag.add(value());
            skipSpace();
            if (peek() == ',') {
                pos++;
            } else {
                expect(']');
                return tag;
            }
        }
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) out.append(text.charAt(pos++));
            else if (c == quote) return out.toString();
            else out.append(c);
        }
        throw error("Unclosed string");
    }

    private String unquoted() {
        int start = pos;
        while (pos < text.length() && isUnquoted(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    static boolean isUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** A number with its width suffix (b, s, L, f, d; none is int, or double with a point), true/false, else a string. */
    private Tag scalar(String s) {
        if (s.isEmpty()) throw error("Expected a value");
        if (s.equals("true")) return new NumericTag((byte) 1);
        if (s.equals("false")) return new NumericTag((byte) 0);
        char last = Character.toLowerCase(s.charAt(s.length() - 1));
        String digits = s.substring(0, s.length() - 1);
        try {
            return new NumericTag(switch (last) {
                case 'b' -> Byte.parseByte(digits);
                case 's' -> Short.parseShort(digits);
                case 'l' -> Long.parseLong(digits);
                case 'f' -> Float.parseFloat(digits);
                case 'd' -> Double.parseDouble(digits);
                default -> s.contains(".") || s.contains("E") || s.contains("e") ? (Number) Double.parseDouble(s) : (Number) Integer.parseInt(s);
            });
        } catch (NumberFormatException e) {
            return new StringTag(s);
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) {
        skipSpace();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in " + text);
    }
}
