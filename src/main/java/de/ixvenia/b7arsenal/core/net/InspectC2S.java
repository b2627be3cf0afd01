/*
 * Data-less client-to-server inspect request; the unit codec sends no bytes, and decoding always
 * returns the shared INSTANCE.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record InspectC2S() implements CustomPacketPayload {
    public static final InspectC2S INSTANCE = new InspectC2S();
    public static final Type<InspectC2S> TYPE = Payloads.type("inspect");
    public static final StreamCodec<ByteBuf, InspectC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
