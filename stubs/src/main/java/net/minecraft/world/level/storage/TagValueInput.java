// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(reporter, lookup, input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        return codec.parse(NbtOps.INSTANCE, tag).resultOrPartial(e -> reporter.report("Failed to read " + key + ": " + e));
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        Map<String, Tag> fields = new LinkedHashMap<>();
        input.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue()));
        return codec.decode(NbtOps.INSTANCE, fields).resultOrPartial(e -> reporter.report("Failed to read fields: " + e));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(tag -> new TagValueInput(reporter, lookup, tag));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporter, lookup, new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(this::children);
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return children(input.getListOrEmpty(key));
    }

    private ValueInputList children(ListTag list) {
        List<ValueInput> children = new ArrayList<>();
        for (Tag tag : list) tag.asCompound().ifPresent(c -> children.add(new TagValueInput(reporter, lookup, c)));
        return new ValueInputList() {
            public boolean isEmpty() {
                return children.isEmpty();
            }

            public Stream<ValueInput> stream() {
                return children.stream();
            }

            public Iterator<ValueInput> iterator() {
                return children.iterator();
            }
        };
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> typed(key, list, codec));
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return typed(key, input.getListOrEmpty(key), codec);
    }

    private <T> TypedInputList<T> typed(String key, ListTag list, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (Tag tag : list)
            codec.parse(NbtOps.INSTANCE, tag).resultOrPartial(e -> reporter.report("Failed to read " + key + " entry: " + e))
                    .ifPresent(values::add);
        return new TypedInputList<>() {
            public boolean isEmpty() {
                return values.isEmpty();
            }

            public Stream<T> stream() {
                return values.stream();
            }

            public Iterator<T> iterator() {
                return values.iterator();
            }
        };
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return input.getByteOr(key, fallback);
    }

    @Override
    public int getShortOr(String key, short fallback) {
        return input.getShortOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return input.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
