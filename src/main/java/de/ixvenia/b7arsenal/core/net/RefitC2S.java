package de.ixvenia.b7arsenal.core.net;

import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Request to move the accessory in gun-refit slot <i>slot</i> into the player's inventory slot <i>inventorySlot</i>.
 *
 * @param slot The refit slot being emptied.
 * @param inventorySlot The inventory slot the part should be moved to (chosen by the client).
 */
public record RefitC2S(AttachmentSlot slot, int inventorySlot) implements CustomPacketPayload {

    public static final Type<RefitC2S> TYPE = Payloads.type("refit");
    /**
     * The wire order is slot, then inventorySlot. Nothing here limits the inventory slot, so any
     * VarInt the client sends arrives as-is in the record.
     */
    public static final StreamCodec<ByteBuf, RefitC2S> STREAM_CODEC =
            StreamCodec.composite(
                    AttachmentSlot.STREAM_CODEC,
                    RefitC2S::slot,
                    ByteBufCodecs.VAR_INT,
                    RefitC2S::inventorySlot,
                    RefitC2S::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
