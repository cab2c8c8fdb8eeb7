// Stand-in for Minecraft's Tag: one value of the NBT tree (compound, list, string or number).
package net.minecraft.nbt;

import java.util.Optional;

public sealed interface Tag permits CompoundTag, ListTag, StringTag, NumericTag, EndTag {
    /** Numbers, strings and the end tag cannot change, so they are their own copy. */
    default Tag copy() {
        return this;
    }

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<Boolean> asBoolean() {
        return asNumber().map(n -> n.byteValue() != 0);
    }
}
