// Stand-in for Mojang's com.mojang.serialization.Codec (plain: encodes to and decodes from gson JSON only).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Turns values into gson JSON and back; unlike DFU's Codec, it takes no DynamicOps, handles no
 * other format, and decode returns the value alone rather than a pair with the leftover input.
 */
public interface Codec<A> {
    DataResult<JsonElement> encode(A value);

    DataResult<A> decode(JsonElement json);

    static <A> Codec<A> of(Function<? super A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public DataResult<A> decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), j -> decode(j).map(to));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray out = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> e = encode(a);
                if (e.isError()) return e;
                out.add(e.getOrThrow());
            }
            return DataResult.success(out);
        }, json -> {
            if (!json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<A> a = decode(e);
                if (a.isError()) return DataResult.error(() -> a.error().get());
                out.add(a.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((a, obj) -> encode(a).map(j -> { obj.add(name, j); return obj; }),
                obj -> obj.has(name) ? decode(obj.get(name)) : DataResult.error(() -> "No key " + name));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of((o, obj) -> o.isEmpty() ? DataResult.success(obj) : fieldOf(name).encode(o.get(), obj),
                obj -> obj.has(name) && !obj.get(name).isJsonNull()
                        ? decode(obj.get(name)).map(Optional::of) : DataResult.success(Optional.empty()));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject obj = new JsonObject();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<JsonElement> k = keys.encode(e.getKey());
                if (k.isError()) return k;
                if (!k.getOrThrow().isJsonPrimitive()) return DataResult.error(() -> "Map key is not a string: " + e.getKey());
                DataResult<JsonElement> v = values.encode(e.getValue());
                if (v.isError()) return v;
                obj.add(k.getOrThrow().getAsString(), v.getOrThrow());
            }
            return DataResult.success(obj);
        }, json -> {
            if (!json.isJsonObject()) return DataResult.error(() -> "Not a map: " + json);
            Map<K, V> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                DataResult<K> k = keys.decode(new JsonPrimitive(e.getKey()));
                DataResult<V> v = values.decode(e.getValue());
                if (k.isError()) return DataResult.error(() -> k.error().get());
                if (v.isError()) return DataResult.error(() -> v.error().get());
                map.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(map));
        });
    }

    static Codec<Integer> intRange(int min, int max) {
        Predicate<Integer> in = i -> i >= min && i <= max;
        String range = "Value outside of range [" + min + ":" + max + "]: ";
        return of(i -> in.test(i) ? INT.encode(i) : DataResult.error(() -> range + i),
                j -> INT.decode(j).flatMap(i -> in.test(i) ? DataResult.success(i) : DataResult.error(() -> range + i)));
    }

    private static <A> Codec<A> primitive(String kind, Predicate<JsonPrimitive> accepts,
            Function<JsonPrimitive, A> read, Function<A, JsonPrimitive> write) {
        return of(a -> DataResult.success(write.apply(a)),
                j -> j.isJsonPrimitive() && accepts.test(j.getAsJsonPrimitive())
                        ? DataResult.success(read.apply(j.getAsJsonPrimitive()))
                        : DataResult.error(() -> "Not a " + kind + ": " + j));
    }

    Codec<Integer> INT = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive("number", JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
}
