// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (plain, only what the mods call).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;

/**
 * None of these types is put in BuiltInRegistries.PARTICLE_TYPE here, unlike Minecraft, where each
 * constant registers itself under its name.
 */
public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(true);
    public static final SimpleParticleType SPLASH = new SimpleParticleType(false);
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    /** Written as the block state's numeric id. */
    public static final ParticleType<BlockParticleOption> BLOCK = new Typed<>(
            Codec.INT.fieldOf("state").xmap(id -> new BlockParticleOption(ParticleTypes.BLOCK, Block.stateById(id)), o -> Block.getId(o.state())),
            ByteBufCodecs.VAR_INT.map(id -> new BlockParticleOption(ParticleTypes.BLOCK, Block.stateById(id)), o -> Block.getId(o.state())));
    public static final ParticleType<DustParticleOptions> DUST = new Typed<>(
            RecordCodecBuilder.mapCodec(i -> i.group(Codec.INT.fieldOf("color").forGetter(DustParticleOptions::color),
                    Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::scale)).apply(i, DustParticleOptions::new)),
            StreamCodec.composite(ByteBufCodecs.VAR_INT, DustParticleOptions::color, ByteBufCodecs.FLOAT, DustParticleOptions::scale, DustParticleOptions::new));

    private ParticleTypes() {}

    private static final class Typed<T extends ParticleOptions> extends ParticleType<T> {
        private final MapCodec<T> codec;
        private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        Typed(MapCodec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            super(false);
            this.codec = codec;
            this.streamCodec = streamCodec;
        }

        @Override
        public MapCodec<T> codec() { return codec; }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
    }
}
