/*
 * Sends a map of skill id to rank from server to client. Each entry is a UTF-8 string key with a
 * VarInt rank.
 */
package de.ixvenia.b7arsenal.core.net;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The skill ranks the server grants the client (server -> client).
 */
public record SkillRanksS2C(Map<String, Integer> ranks) implements CustomPacketPayload {

    public static final Type<SkillRanksS2C> TYPE = Payloads.type("skill_ranks");
    /**
     * Encoding copies ranks into a HashMap because the map codec is typed on HashMap, so immutable
     * maps can be sent too.
     */
    public static final StreamCodec<ByteBuf, SkillRanksS2C> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT)
                    .map(SkillRanksS2C::new, c -> new HashMap<>(c.ranks()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
