// Stand-in for Minecraft's TagValueOutput: a ValueOutput that writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag output;

    private TagValueOutput(ProblemReporter reporter, CompoundTag output) {
        this.reporter = reporter;
        this.output = output;
    }

    /** The registries are reached through BuiltInRegistries in this host, so the lookup is not kept. */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Encodes with plain NbtOps, unlike Minecraft, whose TagValueOutput encodes with
        // registry-aware ops made from the lookup given to createWithContext, so values whose
        // codecs need registry access encode differently here.
        codec.encodeStart(NbtOps.INSTANCE, value)
                .resultOrPartial(e -> reporter.report("Failed to encode " + key + ": " + e)).ifPresent(tag -> output.put(key, tag));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        output.putBoolean(key, value);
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
}
