// Stand-in for NeoForge's ModConfigSpec: typed, range-checked values kept in a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() {
        return file != null;
    }

    /**
     * Reads the file, puts the default in place of each missing or invalid value, and writes the
     * file back with the comments.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig config = CommentedFileConfig.builder(path).sync().build();
        config.load();
        for (ConfigValue<?> value : values) {
            Object current = value.convert(config.get(value.path));
            // An out-of-range number gets the default here, where NeoForge clamps it to the
            // nearest bound: in a range of 1 to 10, a stored 12 becomes the default here but 10 in
            // NeoForge.
            config.set(value.path, current == null ? value.defaultValue : current);
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        file = config;
        save();
    }

    public void save() {
        if (file != null) file.save();
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> validator) {
            return add(new ConfigValue<List<? extends T>>(this, path(name), defaultValue) {
                @Override
                Object convert(Object raw) {
                    return raw instanceof List<?> list && list.stream().allMatch(validator) ? List.copyOf(list) : null;
                }
            });
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        ModConfigSpec spec;

        ConfigValue(Builder builder, List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = builder.comment;
        }

        /** The stored value as this value's type, or null when it is missing or invalid. */
        Object convert(Object raw) {
            return raw;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.isLoaded())
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            // Converts the stored value on every call with no cache, so a value set out of range
            // or of the wrong type reads back as null, where NeoForge caches and returns what set
            // stored.
            return (T) convert(spec.file.get(path));
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded())
                throw new IllegalStateException("Cannot set config value before config is loaded: " + path);
            spec.file.set(path, value);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(Builder builder, List<String> path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object convert(Object raw) {
            if (!(raw instanceof Number n) || n.doubleValue() != n.longValue()) return null;
            return n.longValue() >= min && n.longValue() <= max ? n.intValue() : null;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(Builder builder, List<String> path, double defaultValue, double min, double max) {
            super(builder, path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }
    }
}
