// Stand-in for DataFixerUpper's DynamicOps: builds and reads one serialized format (JSON, NBT).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** A map with string keys, in the given order. */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds the value in another format. */
    <U> U convertTo(DynamicOps<U> out, T input);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default DataResult<List<T>> getList(T input) {
        return getStream(input).map(Stream::toList);
    }
}
