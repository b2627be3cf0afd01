package de.ixvenia.b7arsenal.port201;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Sends custom payloads over the {@link SimpleChannel} registered for them,
 * wrapped in {@link PayloadRegistrar.Packet}s.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    private static PayloadRegistrar.Packet packet(CustomPacketPayload payload, boolean serverbound) {
        PayloadRegistrar.entry(payload, serverbound);
        return new PayloadRegistrar.Packet(payload);
    }

    private static SimpleChannel channel(CustomPacketPayload payload, boolean serverbound) {
        return PayloadRegistrar.entry(payload, serverbound).registrar.channel();
    }

    /** sends payloads to the server. Callable client-side. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... additional) {
        // Payloads are sent one at a time in argument order; additional may be empty.
        send0ToServer(payload);
        for (CustomPacketPayload p : additional) send0ToServer(p);
    }

    private static void send0ToServer(CustomPacketPayload payload) {
        channel(payload, true).sendToServer(packet(payload, true));
    }

    /** sends payloads to a given player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... additional) {
        send0ToPlayer(player, payload);
        for (CustomPacketPayload p : additional) send0ToPlayer(player, p);
    }

    private static void send0ToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.entry(payload, false);
        SimpleChannel channel = entry.registrar.channel();
        if (player.f_8906_ == null) return; // no connection yet
        // optional payloads are only sent to clients that registered
        // the channel, keeping unmodded clients connectable.
        if (entry.registrar.isOptional() && !channel.isRemotePresent(player.f_8906_.f_9742_)) return;
        channel.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), new PayloadRegistrar.Packet(payload));
    }

    /** sends payloads to every player in a dimension. */
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... additional) {
        // Each player goes through sendToPlayer, so the missing-connection skip and the
        // optional-channel check apply per player.
        for (ServerPlayer player : level.m_6907_()) sendToPlayer(player, payload, additional);
    }

    /** sends payloads to every player within {@code range} of a point, except {@code except}. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer except, double x, double y, double z, double range, CustomPacketPayload payload, CustomPacketPayload... additional) {
        // The comparison with the squared range is strict. With range 16, a player whose squared
        // distance is exactly 256 is skipped.
        double rangeSquared = range * range;
        for (ServerPlayer player : level.m_6907_()) {
            if (player != except && player.m_20275_(x, y, z) < rangeSquared) sendToPlayer(player, payload, additional);
        }
    }

    /** sends payloads to every player. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... additional) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, nothing is sent and no error is raised.
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) sendToPlayer(player, payload, additional);
    }

    /** sends payloads to players tracking an entity. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... additional) {
        sendTracking(entity, false, payload);
        for (CustomPacketPayload p : additional) sendTracking(entity, false, p);
    }

    /** sends payloads to players tracking an entity, and to the entity itself. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... additional) {
        sendTracking(entity, true, payload);
        for (CustomPacketPayload p : additional) sendTracking(entity, true, p);
    }

    private static void sendTracking(Entity entity, boolean withSelf, CustomPacketPayload payload) {
        if (entity.m_9236_().m_5776_()) return;
        // An optional payload goes to each tracking player through send0ToPlayer's channel check,
        // unless the trackers cannot be read.
        List<ServerPlayer> trackers = PayloadRegistrar.entry(payload, false).registrar.isOptional() ? Attachments.targets(entity) : null;
        if (trackers != null) {
            for (ServerPlayer player : trackers) if (withSelf || player != entity) send0ToPlayer(player, payload);
            return;
        }
        channel(payload, false).send(
                (withSelf
                        ? net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF
                        : net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY).with(() -> entity),
                packet(payload, false));
    }

    /** sends payloads to every player tracking a chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... additional) {
        // Routed per player through sendToPlayer, so clients without an optional payload's channel
        // are skipped.
        for (ServerPlayer player : level.m_7726_().f_8325_.m_183262_(chunkPos, false)) {
            sendToPlayer(player, payload, additional);
        }
    }

    /** sends payloads to every player tracking the chunk, if it belongs to a server level. */
    public static void sendToPlayersTrackingChunk(LevelChunk chunk, CustomPacketPayload payload, CustomPacketPayload... additional) {
        // A chunk whose level is not a ServerLevel is ignored without error.
        if (chunk.m_62953_() instanceof ServerLevel level) {
            sendToPlayersTrackingChunk(level, chunk.m_7697_(), payload, additional);
        }
    }
}
