// Stand-in for Minecraft's NumericTag and its ByteTag, ShortTag, IntTag, LongTag, FloatTag and DoubleTag: an NBT number, its width the boxed type's.
package net.minecraft.nbt;

import java.util.Optional;

public record NumericTag(Number value) implements Tag {
    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    /** The SNBT form: the number with its width suffix (b, s, L, f, d; none for int). */
    @Override
    public String toString() {
        return value + switch (value) {
            case Byte b -> "b";
            case Short s -> "s";
            case Long l -> "L";
            case Float f -> "f";
            case Double d -> "d";
            default -> "";
        };
    }
}
