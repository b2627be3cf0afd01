// Stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption (plain, only what the mods call).
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Bits of a block. */
public record BlockParticleOption(ParticleType<BlockParticleOption> getType, BlockState state) implements ParticleOptions { }
