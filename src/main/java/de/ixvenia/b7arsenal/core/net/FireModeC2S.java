/*
 * Data-less request to change fire mode. The unit codec writes nothing, and decoding returns
 * INSTANCE, so which mode comes next is left to the server handler.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Requests a fire mode change; carries no data. */
public record FireModeC2S() implements CustomPacketPayload {
    public static final FireModeC2S INSTANCE = new FireModeC2S();
    public static final Type<FireModeC2S> TYPE = Payloads.type("fire_mode");
    public static final StreamCodec<ByteBuf, FireModeC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
