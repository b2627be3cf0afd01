package de.ixvenia.dtcblood.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.ixvenia.dtcblood.registry.BloodParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

/**
 * One spray of blood from a hit, sent as a single particle: colour (packed ARGB), amount (blood
 * volume, 1 = a solid hit on a human), the spray axis dx/dy/dz (unit vector), cone width, droplet
 * speed (blocks per tick), droplet gravity (blocks per tick squared) and style (0 liquid, 1 bone
 * dust). The client turns it into mist, droplets and, where they land, splats.
 */
public record SprayOptions(int color, float amount, float dx, float dy, float dz, float spread, float speed,
                           float gravity, int style) implements ParticleOptions {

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

    /**
     * Wire order is the component order: int colour, seven floats, int style (36 bytes). Java
     * evaluates the constructor arguments left to right, so decoding reads them in that order.
     */
    public static final StreamCodec<ByteBuf, SprayOptions> STREAM_CODEC = StreamCodec.of((buf, o) -> {
        buf.writeInt(o.color);
        buf.writeFloat(o.amount);
        buf.writeFloat(o.dx);
        buf.writeFloat(o.dy);
        buf.writeFloat(o.dz);
        buf.writeFloat(o.spread);
        buf.writeFloat(o.speed);
        buf.writeFloat(o.gravity);
        buf.writeInt(o.style);
    }, buf -> new SprayOptions(buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readInt()));

    @Override
    public ParticleType<SprayOptions> getType() {
        return BloodParticles.SPRAY.get();
    }
}
