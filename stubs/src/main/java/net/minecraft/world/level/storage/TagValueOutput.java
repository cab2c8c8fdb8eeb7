// Stand-in for Minecraft's TagValueOutput: a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag output;

    private TagValueOutput(ProblemReporter reporter, CompoundTag output) {
        this.reporter = reporter;
        this.output = output;
    }

    /** The registries are reached through BuiltInRegistries in this host, so the lookup only travels along. */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<Tag> encoded = codec.encodeStart(NbtOps.INSTANCE, value);
        encoded.resultOrPartial(e -> reporter.report("Failed to encode " + key + ": " + e)).ifPresent(tag -> output.put(key, tag));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        codec.encode(value, NbtOps.INSTANCE, new LinkedHashMap<>())
                .resultOrPartial(e -> reporter.report("Failed to encode fields: " + e))
                .ifPresent(fields -> fields.forEach(output::put));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
    }

    @Override
    public void putByte(String key, byte value) {
        output.putByte(key, value);
    }

    @Override
    public void putShort(String key, short value) {
        output.putShort(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        output.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        output.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        output.putFloat(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        output.putDouble(key, value);
    }

    @Override
    public void putString(String key, String value) {
        output.putString(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(reporter, child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(reporter, child);
            }

            public void discardLast() {
                list.removeLast();
            }

            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            public void add(T value) {
                codec.encodeStart(NbtOps.INSTANCE, value)
                        .resultOrPartial(e -> reporter.report("Failed to encode " + key + " entry: " + e))
                        .ifPresent(list::add);
            }

            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        output.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return output.isEmpty();
    }
}
