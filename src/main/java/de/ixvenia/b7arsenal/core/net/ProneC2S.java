/*
 * Carries the player's new prone state from client to server as a single boolean.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Prone state change (client -> server).
 *
 * @param prone The new state.
 */
public record ProneC2S(boolean prone) implements CustomPacketPayload {

    public static final Type<ProneC2S> TYPE = Payloads.type("prone");
    /**
     * Sends one boolean. Decoding passes it to the constructor, and encoding reads it back through
     * prone(), so true always means prone.
     */
    public static final StreamCodec<ByteBuf, ProneC2S> STREAM_CODEC = ByteBufCodecs.BOOL.map(ProneC2S::new, ProneC2S::prone);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
