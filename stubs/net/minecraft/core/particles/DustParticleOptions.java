// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions (plain, only what the mods call).
package net.minecraft.core.particles;

/** A coloured dust speck: RGB colour and size. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
