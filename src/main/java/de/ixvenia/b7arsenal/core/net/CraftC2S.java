/*
 * Client-to-server craft request naming a recipe id and a count, written as an identifier followed
 * by a VarInt. The codec accepts any int, including zero or negative counts, and passes it on
 * exactly as sent.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CraftC2S(Identifier recipe, int count) implements CustomPacketPayload {
    public static final Type<CraftC2S> TYPE = Payloads.type("craft");
    public static final StreamCodec<ByteBuf, CraftC2S> STREAM_CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC, CraftC2S::recipe,
            ByteBufCodecs.VAR_INT, CraftC2S::count,
            CraftC2S::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
