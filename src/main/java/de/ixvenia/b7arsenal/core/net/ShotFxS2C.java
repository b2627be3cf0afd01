package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The visible part of a shot: who fired which gun, from where, in which direction, with which spread, seed and
 * pellet count.
 *
 * @param shooterId The ID of the shooter
 * @param gun The gun id
 * @param x The origin of the shot
 * @param y The origin of the shot
 * @param z The origin of the shot
 * @param yaw The yaw of the shot
 * @param pitch The pitch of the shot
 * @param spread The spread of the shot
 * @param seed The seed of the shot
 * @param pellets The number of pellets
 * @param flags The bit flags below
 */
public record ShotFxS2C(
        int shooterId,
        Identifier gun,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        float spread,
        long seed,
        int pellets,
        int flags)
        implements CustomPacketPayload {

    public static final Type<ShotFxS2C> TYPE = Payloads.type("shot_fx");
    /**
     * This is a hand-written codec, so the reader must consume fields in exactly the order the
     * writer produces them. Adding a field means changing both lambdas in the same position.
     */
    public static final StreamCodec<ByteBuf, ShotFxS2C> STREAM_CODEC =
            StreamCodec.of(
                    (buf, c) -> {
                        // The wrapper adds VarInt, identifier and double helpers over the same
                        // underlying buffer, so its writes land in buf.
                        var out = new FriendlyByteBuf(buf);
                        out.writeVarInt(c.shooterId);
                        out.writeIdentifier(c.gun);
                        out.writeDouble(c.x);
                        out.writeDouble(c.y);
                        out.writeDouble(c.z);
                        out.writeFloat(c.yaw);
                        out.writeFloat(c.pitch);
                        out.writeFloat(c.spread);
                        out.writeLong(c.seed);
                        out.writeVarInt(c.pellets);
                        // flags is a bit set of SILENCED, TRACER, LAST_ROUND and EXPLOSIVE. For
                        // example, 6 is a tracer shot that was the last round.
                        out.writeVarInt(c.flags);
                    },
                    buf -> {
                        var in = new FriendlyByteBuf(buf);
                        // Java evaluates arguments left to right, so these reads run in the
                        // constructor's parameter order, which matches the writes above.
                        return new ShotFxS2C(
                                in.readVarInt(),
                                in.readIdentifier(),
                                in.readDouble(),
                                in.readDouble(),
                                in.readDouble(),
                                in.readFloat(),
                                in.readFloat(),
                                in.readFloat(),
                                in.readLong(),
                                in.readVarInt(),
                                in.readVarInt());
                    });

    /**
     * The shot is silenced.
     */
    public static final int SILENCED = 1;

    /**
     * The shot draws a tracer.
     */
    public static final int TRACER = 2;

    /**
     * This shot was the last round of the magazine.
     */
    public static final int LAST_ROUND = 4;

    /**
     * The shot is explosive.
     */
    public static final int EXPLOSIVE = 8;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
