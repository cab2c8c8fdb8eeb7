// Stand-in for Minecraft's CompoundTag: named NBT values, the unit of saved data.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> values;

    public CompoundTag() {
        // Keys keep insertion order, so copy, entrySet and toString list them in the order they
        // were put; Minecraft's CompoundTag is built on a HashMap, which sets no order.
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> values) {
        this.values = values;
    }

    public Tag put(String key, Tag value) {
        return values.put(key, value);
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new NumericTag((byte) (value ? 1 : 0)));
    }

    public void putShort(String key, short value) {
        put(key, new NumericTag(value));
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag(value));
    }

    public void putFloat(String key, float value) {
        put(key, new NumericTag(value));
    }

    public void putDouble(String key, double value) {
        put(key, new NumericTag(value));
    }

    public Tag get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Tag remove(String key) {
        return values.remove(key);
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return values.entrySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    private Optional<Tag> tag(String key) {
        return Optional.ofNullable(values.get(key));
    }

    private Optional<Number> number(String key) {
        return tag(key).flatMap(Tag::asNumber);
    }

    public Optional<String> getString(String key) {
        return tag(key).flatMap(Tag::asString);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag(key).flatMap(Tag::asBoolean).orElse(fallback);
    }

    public short getShortOr(String key, short fallback) {
        return number(key).map(Number::shortValue).orElse(fallback);
    }

    public int getIntOr(String key, int fallback) {
        return number(key).map(Number::intValue).orElse(fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return number(key).map(Number::floatValue).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return number(key).map(Number::doubleValue).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        values.forEach((key, value) -> copy.put(key, value.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> key(e.getKey()) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }

    /** Keys with characters other than letters, digits and _-.+ are quoted. */
    private static String key(String key) {
        return !key.isEmpty() && key.chars().allMatch(c -> TagParser.isUnquoted((char) c)) ? key : new StringTag(key).toString();
    }
}
