// Stand-in for Minecraft's Tag: one value of the NBT tree (compound, list, string or number).
package net.minecraft.nbt;

import java.util.Optional;

public sealed interface Tag permits CompoundTag, ListTag, StringTag, NumericTag, EndTag {
    Tag copy();

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<Integer> asInt() {
        return asNumber().map(Number::intValue);
    }

    default Optional<Long> asLong() {
        return asNumber().map(Number::longValue);
    }

    default Optional<Double> asDouble() {
        return asNumber().map(Number::doubleValue);
    }

    default Optional<Float> asFloat() {
        return asNumber().map(Number::floatValue);
    }

    default Optional<Boolean> asBoolean() {
        return asNumber().map(n -> n.byteValue() != 0);
    }

    default Optional<CompoundTag> asCompound() {
        return this instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    default Optional<ListTag> asList() {
        return this instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }
}
