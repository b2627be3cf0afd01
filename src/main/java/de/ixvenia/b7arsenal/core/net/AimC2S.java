/*
 * Client-to-server payload carrying a single boolean for whether the player is aiming down sights,
 * encoded as one byte. The server handler for it is resolved through B7Network's dispatch map when
 * the packet arrives.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's aim-down-sights state. */
public record AimC2S(boolean aiming) implements CustomPacketPayload {
    public static final Type<AimC2S> TYPE = Payloads.type("aim");
    public static final StreamCodec<ByteBuf, AimC2S> STREAM_CODEC =
            ByteBufCodecs.BOOL.map(AimC2S::new, AimC2S::aiming);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
