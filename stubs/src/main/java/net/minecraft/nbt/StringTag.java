// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }

    @Override
    public String toString() {
        // Always uses double quotes; Minecraft's StringTag picks single quotes when the first
        // quote character in the text is a double quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
