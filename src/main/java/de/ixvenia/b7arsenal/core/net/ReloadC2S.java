/*
 * Defines the client-to-server manual-reload message. It has no fields, so its codec writes no
 * bytes and every decoded message is the shared INSTANCE.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A manual-reload intent. Payload-less.
 */
public record ReloadC2S() implements CustomPacketPayload {

    public static final ReloadC2S INSTANCE = new ReloadC2S();

    public static final Type<ReloadC2S> TYPE = Payloads.type("reload");
    /**
     * INSTANCE is declared above, so it is non-null when captured here.
     */
    public static final StreamCodec<ByteBuf, ReloadC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
