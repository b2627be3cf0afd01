/*
 * Particle options for the four single-blob particle types. codec and streamCodec build a pair of
 * codecs for one kind and bake that kind into every decoded value, so the kind never travels as
 * data. getType maps the kind back to its registered type, which keeps encoding and decoding tied
 * to the same type.
 */
package de.ixvenia.dtcblood.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.ixvenia.dtcblood.registry.BloodParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A single blob of blood: its kind, colour (packed ARGB) and size in blocks (the radius for a
 * pool). The kind is fixed by the particle type, so only colour and size are encoded.
 */
public record BlobOptions(Kind kind, int color, float size) implements ParticleOptions {

    /** One particle type each; BloodParticles.of maps a kind to its type. */
    public enum Kind {
        /** A flying droplet; the provider's velocity is its speed. */
        DROP,
        /** A splat on a surface; the provider's velocity is the surface normal. */
        SPLAT,
        /** A pool growing on the floor below the position. */
        POOL,
        /** A drop hanging at the position until it falls. */
        DRIP
    }

    public static MapCodec<BlobOptions> codec(Kind kind) {
        // The kind comes from the argument, not from the data. Only "color" and "size" are read
        // and written.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                        Codec.INT.fieldOf("color").forGetter(BlobOptions::color),
                        Codec.FLOAT.fieldOf("size").forGetter(BlobOptions::size))
                .apply(i, (color, size) -> new BlobOptions(kind, color, size)));
    }

    /** Colour as a VarInt, then size as a float. */
    public static StreamCodec<ByteBuf, BlobOptions> streamCodec(Kind kind) {
        // Colour travels as a VarInt. An opaque colour has the top bit set and is negative as an
        // int, so it takes the full 5 bytes.
        return StreamCodec.composite(
                ByteBufCodecs.VAR_INT, BlobOptions::color,
                ByteBufCodecs.FLOAT, BlobOptions::size,
                (color, size) -> new BlobOptions(kind, color, size));
    }

    @Override
    public ParticleType<BlobOptions> getType() {
        // Looked up on every call through BloodParticles.of, so it must return the type whose
        // codecs were built with this same kind.
        return BloodParticles.of(kind).get();
    }
}
