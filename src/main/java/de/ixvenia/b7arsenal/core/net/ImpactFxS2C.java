/*
 * Batches impact points for client-side effects. Each entry carries a position, a face byte, a
 * block state number and a kind byte, and the batch is written after a VarInt count. The decoder
 * reads entries back in the same field order.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Batched impacts for client-side effects; decoding reads at most 512 entries. */
public record ImpactFxS2C(List<Impact> impacts) implements CustomPacketPayload {
    public static final Type<ImpactFxS2C> TYPE = Payloads.type("impact_fx");

    public static final StreamCodec<ByteBuf, ImpactFxS2C> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> {
                FriendlyByteBuf b = new FriendlyByteBuf(buf);
                b.writeVarInt(c.impacts.size());
                for (Impact i : c.impacts) {
                    b.writeDouble(i.x);
                    b.writeDouble(i.y);
                    b.writeDouble(i.z);
                    // writeByte keeps only the low eight bits and readByte sign-extends them, so
                    // face or kind values above 127 come back negative.
                    b.writeByte(i.face);
                    // The decoder subtracts the same 1, so a state of 5 is sent as 6 and read back
                    // as 5.
                    b.writeVarInt(i.blockState + 1); // shifted so -1 encodes as 0
                    b.writeByte(i.kind);
                }
            },
            buf -> {
                FriendlyByteBuf b = new FriendlyByteBuf(buf);
                // If the sender declares 600 entries, only 512 are read, and the cap also bounds
                // the initial list allocation.
                int n = Math.min(b.readVarInt(), 512);
                List<Impact> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Java evaluates arguments left to right, so these reads consume the fields in
                    // the same order the encoder wrote them.
                    list.add(new Impact(b.readDouble(), b.readDouble(), b.readDouble(),
                            b.readByte(), b.readVarInt() - 1, b.readByte()));
                }
                return new ImpactFxS2C(list);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Impact(double x, double y, double z, int face, int blockState, int kind) {}
}
