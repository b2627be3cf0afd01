// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec (plain: an encoder and decoder over a buffer).
package net.minecraft.network.codec;

import com.mojang.datafixers.util.*;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }
        };
    }

    /** Writes nothing and always reads {@code instance}. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        // The encoder here ignores the value it is given, unlike Minecraft's unit codec, which
        // throws IllegalStateException when asked to write a value not equal to the instance.
        return of((buf, v) -> {}, buf -> instance);
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buf, o) -> encode(buf, from.apply(o)), buf -> to.apply(decode(buf)));
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            BiFunction<T1, T2, C> f) {
        return Composite.of(List.of(c1, c2), List.of(g1, g2), a -> f.apply((T1) a[0], (T2) a[1]));
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> f) {
        return Composite.of(List.of(c1, c2, c3), List.of(g1, g2, g3), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            Function4<T1, T2, T3, T4, C> f) {
        return Composite.of(List.of(c1, c2, c3, c4), List.of(g1, g2, g3, g4), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            Function5<T1, T2, T3, T4, T5, C> f) {
        return Composite.of(List.of(c1, c2, c3, c4, c5), List.of(g1, g2, g3, g4, g5), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4,
            StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            StreamCodec<? super B, T6> c6, Function<C, T6> g6,
            StreamCodec<? super B, T7> c7, Function<C, T7> g7,
            StreamCodec<? super B, T8> c8, Function<C, T8> g8,
            StreamCodec<? super B, T9> c9, Function<C, T9> g9,
            Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> f) {
        return Composite.of(List.of(c1, c2, c3, c4, c5, c6, c7, c8, c9), List.of(g1, g2, g3, g4, g5, g6, g7, g8, g9), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8]));
    }

    /** The fields of a composite, written and read in order. */
    final class Composite {
        private Composite() {}

        static <B, C> StreamCodec<B, C> of(List<StreamCodec<? super B, ?>> codecs, List<Function<C, ?>> getters,
                Function<Object[], C> ctor) {
            return StreamCodec.of((buf, c) -> {
                for (int i = 0; i < codecs.size(); i++) {
                    ((StreamCodec<? super B, Object>) codecs.get(i)).encode(buf, getters.get(i).apply(c));
                }
            }, buf -> {
                Object[] a = new Object[codecs.size()];
                for (int i = 0; i < a.length; i++) a[i] = codecs.get(i).decode(buf);
                return ctor.apply(a);
            });
        }
    }
}
