// Stand-in for Mojang's com.mojang.serialization.MapCodec (plain: reads and writes the fields of one gson JsonObject).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface MapCodec<A> {
    /** Adds this codec's fields for {@code value} to {@code into}. */
    DataResult<JsonObject> encode(A value, JsonObject into);

    DataResult<A> decode(JsonObject from);

    static <A> MapCodec<A> of(BiFunction<? super A, JsonObject, DataResult<JsonObject>> encoder,
            Function<JsonObject, DataResult<A>> decoder) {
        return new MapCodec<>() {
            @Override
            public DataResult<JsonObject> encode(A value, JsonObject into) {
                return encoder.apply(value, into);
            }

            @Override
            public DataResult<A> decode(JsonObject from) {
                return decoder.apply(from);
            }
        };
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of((b, obj) -> encode(from.apply(b), obj), obj -> decode(obj).map(to));
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** This map codec as a codec of whole JSON objects. */
    default Codec<A> codec() {
        return Codec.of(a -> encode(a, new JsonObject()).map(o -> (JsonElement) o),
                j -> j.isJsonObject() ? decode(j.getAsJsonObject()) : DataResult.error(() -> "Not an object: " + j));
    }
}
