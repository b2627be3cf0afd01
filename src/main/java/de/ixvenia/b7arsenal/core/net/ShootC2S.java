package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A shot intent from the owning client, carrying the shot direction.
 *
 * <p>The {@code seq} identifies the shot.
 *
 * @param seq The shot sequence number.
 * @param yaw Yaw
 * @param pitch Pitch
 * @param aimProgress How far the weapon is drawn into the shoulder, in [0,1]. Non-finite values become 0.
 * @param flags See the bit flags.
 */
public record ShootC2S(int seq, float yaw, float pitch, float aimProgress, int flags) implements CustomPacketPayload {

    public static final Type<ShootC2S> TYPE = Payloads.type("shoot");
    /**
     * The wire order is seq, yaw, pitch, aimProgress, flags. Decoding goes through the canonical
     * constructor below, so a received aimProgress is clamped as well.
     */
    public static final StreamCodec<ByteBuf, ShootC2S> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ShootC2S::seq,
                    ByteBufCodecs.FLOAT,
                    ShootC2S::yaw,
                    ByteBufCodecs.FLOAT,
                    ShootC2S::pitch,
                    ByteBufCodecs.FLOAT,
                    ShootC2S::aimProgress,
                    ByteBufCodecs.VAR_INT,
                    ShootC2S::flags,
                    ShootC2S::new);

    /**
     * The player is sneaking.
     */
    public static final int SNEAKING = 1;

    /**
     * The player is prone.
     */
    public static final int PRONE = 2;

    /**
     * The shot continues a burst.
     */
    public static final int BURST_FOLLOW = 4;

    /**
     * Canonical constructor. A non-finite {@code aimProgress} becomes 0, anything else is clamped to [0,1].
     */
    public ShootC2S(int seq, float yaw, float pitch, float aimProgress, int flags) {
        // NaN and infinities become 0, and other values are clamped: 1.4 becomes 1 and -0.2
        // becomes 0. Decoded packets pass through here too.
        float progress = !Float.isFinite(aimProgress) ? 0f : Math.max(0f, Math.min(1f, aimProgress));
        this.seq = seq;
        this.yaw = yaw;
        this.pitch = pitch;
        this.aimProgress = progress;
        this.flags = flags;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
