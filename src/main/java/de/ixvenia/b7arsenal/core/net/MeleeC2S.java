/*
 * Defines the client-to-server melee swing message. It has no fields, so its codec writes no bytes
 * and every decoded message is the shared INSTANCE.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A melee swing intent. Payload-less: nothing needs to ride along.
 */
public record MeleeC2S() implements CustomPacketPayload {

    public static final MeleeC2S INSTANCE = new MeleeC2S();

    public static final Type<MeleeC2S> TYPE = Payloads.type("melee");
    /**
     * INSTANCE is declared above this line, so it is already set when the unit codec captures it.
     */
    public static final StreamCodec<ByteBuf, MeleeC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
