// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, CompoundTag input) {
        this.reporter = reporter;
        this.input = input;
    }

    /** The registries are reached through BuiltInRegistries in this host, so the lookup is not kept. */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(reporter, input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        // Plain NbtOps cannot resolve registry entries; Minecraft parses with ops built from the
        // lookup.
        return codec.parse(NbtOps.INSTANCE, tag).resultOrPartial(e -> reporter.report("Failed to read " + key + ": " + e));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        // The child shares this reporter; Minecraft gives it one that records the key in the
        // problem path.
        return input.getCompound(key).map(tag -> new TagValueInput(reporter, tag));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporter, new CompoundTag()));
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public int getShortOr(String key, short fallback) {
        return input.getShortOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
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
}
