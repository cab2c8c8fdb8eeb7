// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Only JSON numbers pass here, unlike DataFixerUpper's JsonOps, which also reads a boolean
        // as 1 or 0.
        if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Only JSON booleans pass here, unlike DataFixerUpper's JsonOps, which also reads a
        // number, true when its int value is not 0.
        if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // Only JSON strings pass here, unlike DataFixerUpper's JsonOps, which also gives a number
        // as its text.
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) return DataResult.success(StreamSupport.stream(array.spliterator(), false));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, JsonElement> map = new LinkedHashMap<>();
        object.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (out == this) return (U) input;
        if (input instanceof JsonObject object) {
            Map<String, U> map = new LinkedHashMap<>();
            object.entrySet().forEach(e -> map.put(e.getKey(), convertTo(out, e.getValue())));
            return out.createMap(map);
        }
        if (input instanceof JsonArray array)
            return out.createList(StreamSupport.stream(array.spliterator(), false).map(e -> convertTo(out, e)));
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) return out.createString(p.getAsString());
            if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
            Number n = p.getAsNumber();
            // Gson reads numbers lazily; whole values come back as int or long, others as double.
            double d = n.doubleValue();
            if (d == Math.rint(d) && !p.getAsString().contains(".")) {
                long l = n.longValue();
                return l == (int) l ? out.createInt((int) l) : out.createLong(l);
            }
            return out.createDouble(d);
        }
        return out.empty();
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
