/*
 * Server-to-client hit summary for the shooter, holding the damage dealt and three flags for
 * headshot, kill and armor blocking.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Hit feedback for the shooter: damage dealt, headshot, kill and whether armor blocked it. */
public record HitFeedbackS2C(float damage, boolean headshot, boolean kill, boolean armorBlocked)
        implements CustomPacketPayload {
    public static final Type<HitFeedbackS2C> TYPE = Payloads.type("hit_feedback");
    /**
     * Field order here fixes byte order: a four-byte float followed by three one-byte booleans,
     * seven bytes in total.
     */
    public static final StreamCodec<ByteBuf, HitFeedbackS2C> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, HitFeedbackS2C::damage,
            ByteBufCodecs.BOOL, HitFeedbackS2C::headshot,
            ByteBufCodecs.BOOL, HitFeedbackS2C::kill,
            ByteBufCodecs.BOOL, HitFeedbackS2C::armorBlocked,
            HitFeedbackS2C::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
