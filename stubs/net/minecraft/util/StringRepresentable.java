// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (plain: a serialized name; enum codecs by that name).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        // Names only; the game's enum codec uses ordinals in compressed formats.
        return Codec.of(e -> Codec.STRING.encode(e.getSerializedName()), json -> Codec.STRING.decode(json).flatMap(name -> {
            for (E e : values.get()) if (e.getSerializedName().equals(name)) return DataResult.success(e);
            return DataResult.error(() -> "Unknown element name: " + name);
        }));
    }
}
