/*
 * Data-less client-to-server request to cancel a reload. The unit codec writes no bytes, and every
 * decode returns the shared INSTANCE, so the packet type alone carries the request.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Asks the server to cancel the running reload; carries no data. */
public record CancelReloadC2S() implements CustomPacketPayload {
    public static final CancelReloadC2S INSTANCE = new CancelReloadC2S();
    public static final Type<CancelReloadC2S> TYPE = Payloads.type("cancel_reload");
    public static final StreamCodec<ByteBuf, CancelReloadC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
