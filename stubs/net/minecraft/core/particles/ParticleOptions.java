// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (plain, only what the mods call).
package net.minecraft.core.particles;

/** The data a particle is made from; its type's codecs carry it to the client. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
