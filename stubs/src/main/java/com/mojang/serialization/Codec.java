// Stand-in for DataFixerUpper's Codec: encodes a value into a DynamicOps format and parses it back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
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
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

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

    /** A map whose keys encode as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    // Returns at the first key that fails to encode as a string; DataFixerUpper's
                    // map codec keeps going and collects the errors.
                    if (key.isError()) return DataResult.error(() -> key.errorMessage().orElseThrow());
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (value.isError()) return value;
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                // Stops at the first bad entry without a partial result; DataFixerUpper's map
                // codec reads on and keeps the good entries as a partial result.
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
}
