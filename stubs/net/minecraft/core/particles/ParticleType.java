// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (plain, only what the mods call).
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A registered kind of particle with the codecs of its options. */
public abstract class ParticleType<T extends ParticleOptions> {
    /**
     * The limiter flag is dropped, unlike Minecraft, which keeps it.
     */
    protected ParticleType(boolean overrideLimiter) {}

    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
