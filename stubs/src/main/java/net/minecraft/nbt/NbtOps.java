// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps the width of byte, short, int, long and float inputs and turns any other Number
        // into a double, whereas Minecraft's NbtOps.createNumeric always makes a DoubleTag from
        // doubleValue.
        return new NumericTag(switch (value) {
            case Byte _, Short _, Integer _, Long _, Float _ -> value;
            default -> value.doubleValue();
        });
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new NumericTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        return new ListTag(values.toList());
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input.asNumber().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a number: " + input));
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input.asBoolean().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a boolean: " + input));
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input.asString().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Not a string: " + input));
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag list ? DataResult.success(list.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        compound.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (out == this) return (U) input;
        return switch (input) {
            case CompoundTag compound -> {
                Map<String, U> map = new LinkedHashMap<>();
                compound.entrySet().forEach(e -> map.put(e.getKey(), convertTo(out, e.getValue())));
                yield out.createMap(map);
            }
            case ListTag list -> out.createList(list.stream().map(tag -> convertTo(out, tag)));
            case StringTag string -> out.createString(string.value());
            case NumericTag number -> out.createNumeric(number.value());
            case EndTag end -> out.empty();
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
