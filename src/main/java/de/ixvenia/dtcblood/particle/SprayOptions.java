/*
 * Options for one whole spray, sent as a single particle. The record carries everything the client
 * needs to rebuild the spray locally. CODEC serves the map form and STREAM_CODEC the network, and
 * both list the nine components in constructor order. Because apply and composite both call
 * SprayOptions::new, adding, removing or reordering a component means changing the record header
 * and both codecs together.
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
 * One spray of blood from a hit, sent as a single particle: colour (packed ARGB), amount (blood
 * volume, 1 = a solid hit on a human), the spray axis dx/dy/dz (unit vector), cone width, droplet
 * speed (blocks per tick), droplet gravity (blocks per tick squared) and style (0 liquid, 1 bone
 * dust). The client turns it into mist, droplets and, where they land, splats.
 */
public record SprayOptions(int color, float amount, float dx, float dy, float dz, float spread, float speed,
                           float gravity, int style) implements ParticleOptions {

    /**
     * The field names are the map keys. apply passes the nine values to the canonical constructor
     * in group order, so that order must match the record components.
     */
    public static final MapCodec<SprayOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.fieldOf("color").forGetter(SprayOptions::color),
                    Codec.FLOAT.fieldOf("amount").forGetter(SprayOptions::amount),
                    Codec.FLOAT.fieldOf("dx").forGetter(SprayOptions::dx),
                    Codec.FLOAT.fieldOf("dy").forGetter(SprayOptions::dy),
                    Codec.FLOAT.fieldOf("dz").forGetter(SprayOptions::dz),
                    Codec.FLOAT.fieldOf("spread").forGetter(SprayOptions::spread),
                    Codec.FLOAT.fieldOf("speed").forGetter(SprayOptions::speed),
                    Codec.FLOAT.fieldOf("gravity").forGetter(SprayOptions::gravity),
                    Codec.INT.fieldOf("style").forGetter(SprayOptions::style))
            .apply(i, SprayOptions::new));

    /** Wire order is the component order; colour and style travel as VarInts. */
    public static final StreamCodec<ByteBuf, SprayOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SprayOptions::color,
            ByteBufCodecs.FLOAT, SprayOptions::amount,
            ByteBufCodecs.FLOAT, SprayOptions::dx,
            ByteBufCodecs.FLOAT, SprayOptions::dy,
            ByteBufCodecs.FLOAT, SprayOptions::dz,
            ByteBufCodecs.FLOAT, SprayOptions::spread,
            ByteBufCodecs.FLOAT, SprayOptions::speed,
            ByteBufCodecs.FLOAT, SprayOptions::gravity,
            ByteBufCodecs.VAR_INT, SprayOptions::style,
            SprayOptions::new);

    @Override
    public ParticleType<SprayOptions> getType() {
        // Every spray uses the same single type, whatever its style or colour.
        return BloodParticles.SPRAY.get();
    }
}
