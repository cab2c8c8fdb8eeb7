// Stand-in for Minecraft's CompoundTag: named NBT values, the unit of saved data.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> values;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> values) {
        this.values = values;
    }

    public Tag put(String key, Tag value) {
        return values.put(key, value);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putByte(String key, byte value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    /** Encodes the value with the codec into this compound; a value the codec refuses is left out. */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> put(key, tag));
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = get(key);
        return tag == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, tag).result();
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

    public Set<String> keySet() {
        return values.keySet();
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return values.entrySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    private Optional<Tag> tag(String key) {
        return Optional.ofNullable(values.get(key));
    }

    public Optional<String> getString(String key) {
        return tag(key).flatMap(Tag::asString);
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<Boolean> getBoolean(String key) {
        return tag(key).flatMap(Tag::asBoolean);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public Optional<Byte> getByte(String key) {
        return tag(key).flatMap(Tag::asNumber).map(Number::byteValue);
    }

    public byte getByteOr(String key, byte fallback) {
        return getByte(key).orElse(fallback);
    }

    public Optional<Short> getShort(String key) {
        return tag(key).flatMap(Tag::asNumber).map(Number::shortValue);
    }

    public short getShortOr(String key, short fallback) {
        return getShort(key).orElse(fallback);
    }

    public Optional<Integer> getInt(String key) {
        return tag(key).flatMap(Tag::asInt);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return tag(key).flatMap(Tag::asLong);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public Optional<Float> getFloat(String key) {
        return tag(key).flatMap(Tag::asFloat);
    }

    public float getFloatOr(String key, float fallback) {
        return getFloat(key).orElse(fallback);
    }

    public Optional<Double> getDouble(String key) {
        return tag(key).flatMap(Tag::asDouble);
    }

    public double getDoubleOr(String key, double fallback) {
        return getDouble(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tag(key).flatMap(Tag::asCompound);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tag(key).flatMap(Tag::asList);
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    /** Copies the other compound's entries in; nested compounds are merged key by key. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.values.entrySet()) {
            if (entry.getValue() instanceof CompoundTag nested && values.get(entry.getKey()) instanceof CompoundTag own)
                own.merge(nested);
            else values.put(entry.getKey(), entry.getValue().copy());
        }
        return this;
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
        return !key.isEmpty() && key.chars().allMatch(c -> TagParser.isUnquoted((char) c)) ? key : StringTag.valueOf(key).toString();
    }
}
