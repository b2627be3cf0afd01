/*
 * Server-to-client payload mapping bench entry ids to the reason text shown for each lock. It is
 * encoded as a size-prefixed map of identifiers to components, and the component codec needs
 * registry access.
 */
package de.ixvenia.b7arsenal.core.net;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Locked bench entries by id, each with the reason shown to the player. */
public record BenchLocksS2C(Map<Identifier, Component> locked) implements CustomPacketPayload {
    public static final Type<BenchLocksS2C> TYPE = Payloads.type("bench_locks");
    /**
     * The encoder copies the map into a HashMap because that is the map type this codec handles,
     * and decoding likewise yields a mutable HashMap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BenchLocksS2C> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, Identifier.STREAM_CODEC, ComponentSerialization.STREAM_CODEC)
                    .map(BenchLocksS2C::new, s -> new HashMap<>(s.locked()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
