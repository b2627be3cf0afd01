/*
 * Server-to-client notice that an entity performed a gun action other than a shot. It is sent as
 * four VarInts: entity id, action code, duration in milliseconds and an extra value. Action codes
 * are plain int constants from 0 to 13, so sender and receiver must agree on these numbers.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Non-shot gun action for an entity, with its duration in milliseconds. {@code value} carries extra
 * data for the action.
 */
public record GunActionS2C(int entityId, int action, int durationMs, int value) implements CustomPacketPayload {
    /**
     * Decoding does not check the action against these constants, so an unknown code reaches the
     * receiver unchanged, and renumbering any constant changes its meaning for the other side.
     */
    public static final int RELOAD_START = 0;
    public static final int RELOAD_START_EMPTY = 1;
    public static final int RELOAD_FEED = 2;
    public static final int RELOAD_END = 3;
    public static final int RELOAD_CANCEL = 4;
    public static final int BOLT = 5;
    public static final int DRAW = 6;
    public static final int INSPECT = 7;
    public static final int MELEE = 8;
    public static final int FIRE_MODE = 9;
    public static final int DRY_FIRE = 10;
    public static final int TUBE_LOOP = 11;
    public static final int CLIP_LOAD = 12;
    public static final int DENIED = 13;

    public static final Type<GunActionS2C> TYPE = Payloads.type("gun_action");
    /**
     * VarInt keeps small non-negative numbers to one or two bytes, but any negative int, such as a
     * negative value, takes five bytes.
     */
    public static final StreamCodec<ByteBuf, GunActionS2C> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GunActionS2C::entityId,
            ByteBufCodecs.VAR_INT, GunActionS2C::action,
            ByteBufCodecs.VAR_INT, GunActionS2C::durationMs,
            ByteBufCodecs.VAR_INT, GunActionS2C::value,
            GunActionS2C::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
