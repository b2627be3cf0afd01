/*
 * A ParticleType that takes its map codec and stream codec as constructor arguments, so one class
 * can serve every blood particle with its own options record.
 */
package de.ixvenia.dtcblood.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A particle type that carries the codecs it is given. */
public class BloodParticleType<T extends ParticleOptions> extends ParticleType<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    public BloodParticleType(boolean overrideLimiter, MapCodec<T> codec,
                             StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // The flag is passed unchanged to the vanilla ParticleType constructor.
        super(overrideLimiter);
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        // The codec is stored with a wildcard, so a codec for a more general buffer such as
        // ByteBuf fits wherever a RegistryFriendlyByteBuf is read.
        return streamCodec;
    }
}
