package de.ixvenia.b7arsenal.port201;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Checks whether the remote side of a connection has a payload channel. */
public final class NetworkRegistry {
    private NetworkRegistry() {}

    /** whether {@code connection}'s remote side registered the channel backing {@code payloadId}. */
    public static boolean hasChannel(Connection connection, ResourceLocation payloadId) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.ENTRIES.get(payloadId);
        // Returns false for a null connection or an unregistered payload id; only otherwise is the
        // remote side queried.
        return connection != null && entry != null && entry.registrar.channel().isRemotePresent(connection);
    }

    /** a server-side connection listener. */
    public static boolean hasChannel(ServerGamePacketListenerImpl listener, ResourceLocation payloadId) {
        // A null listener yields false instead of throwing.
        return listener != null && hasChannel(listener.f_9742_, payloadId);
    }

    public static boolean hasChannel(ServerPlayer player, ResourceLocation payloadId) {
        // A null player yields false instead of throwing.
        return player != null && hasChannel(player.f_8906_, payloadId);
    }

    /** the payload-type convenience: checks the channel bound to {@code type}. */
    public static boolean hasChannel(ServerGamePacketListenerImpl listener, CustomPacketPayload.Type<?> type) {
        return hasChannel(listener, type.id());
    }
}
