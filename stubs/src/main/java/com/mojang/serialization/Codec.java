// Stand-in for DataFixerUpper's Codec: encodes a value into a DynamicOps format and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };
    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }

        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };
    Codec<Byte> BYTE = numeric(DynamicOps::createByte, Number::byteValue);
    Codec<Short> SHORT = numeric(DynamicOps::createShort, Number::shortValue);
    Codec<Integer> INT = numeric(DynamicOps::createInt, Number::intValue);
    Codec<Long> LONG = numeric(DynamicOps::createLong, Number::longValue);
    Codec<Float> FLOAT = numeric(DynamicOps::createFloat, Number::floatValue);
    Codec<Double> DOUBLE = numeric(DynamicOps::createDouble, Number::doubleValue);

    private static <N extends Number> Codec<N> numeric(NumberWriter<N> writer, Function<Number, N> reader) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                return DataResult.success(writer.write(ops, input));
            }

            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(reader);
            }
        };
    }

    /** Writes a number with the ops method of its width. */
    @FunctionalInterface
    interface NumberWriter<N> {
        Object writeRaw(DynamicOps<?> ops, N value);

        @SuppressWarnings("unchecked")
        default <T> T write(DynamicOps<T> ops, N value) {
            return (T) writeRaw(ops, value);
        }
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), b -> DataResult.success(from.apply(b)));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, DataResult<? extends B>> to, Function<? super B, ? extends A> from) {
        return flatXmap(to, b -> DataResult.success(from.apply(b)));
    }

    default <B> Codec<B> flatXmap(Function<? super A, DataResult<? extends B>> to,
            Function<? super B, DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }

            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(b -> (B) b));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> encoded = self.encodeStart(ops, element);
                    if (encoded.isError()) return encoded;
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    List<A> out = new ArrayList<>();
                    for (T element : elements) {
                        DataResult<A> parsed = self.parse(ops, element);
                        if (parsed.isError()) return DataResult.error(() -> parsed.errorMessage().orElseThrow());
                        out.add(parsed.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    /** A map whose keys encode as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(() -> key.errorMessage().orElseThrow());
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (value.isError()) return value;
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> entry : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                        if (key.isError()) return DataResult.error(() -> key.errorMessage().orElseThrow());
                        DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                        if (value.isError()) return DataResult.error(() -> value.errorMessage().orElseThrow());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    /** This codec as the value of one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name);
                return self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, input).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return self.encodeStart(ops, input.get()).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                });
            }
        };
    }

    /** A field that is left out when it holds the default value. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue),
                value -> value.equals(defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
