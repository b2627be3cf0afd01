/*
 * Server-to-client payload carrying definitions as a length-prefixed byte array; the codec does
 * not interpret the bytes and leaves parsing to the receiver.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Def sync to the client as a raw byte array. */
public record DefsSyncS2C(byte[] data) implements CustomPacketPayload {
    public static final Type<DefsSyncS2C> TYPE = Payloads.type("defs_sync");
    public static final StreamCodec<ByteBuf, DefsSyncS2C> STREAM_CODEC =
            ByteBufCodecs.BYTE_ARRAY.map(DefsSyncS2C::new, DefsSyncS2C::data);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
