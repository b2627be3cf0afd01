// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (plain, only what the mods call).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

import standin.Network;

/**
 * Sends payloads from the server to players. An entity is tracked by the players in its level within
 * {@link #TRACKING_RANGE} blocks (not by itself).
 */
public final class PacketDistributor {
    public static final double TRACKING_RANGE = 128;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { Network.sendToClient(player, payload); }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload) {
        for (ServerPlayer p : level.players()) {
            if (p != excluded && p.distanceToSqr(x, y, z) < radius * radius) Network.sendToClient(p, payload);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer p : level.players()) {
            // NeoForge asks the level's entity tracker, whose range depends on the entity type and
            // the view distance, rather than measuring a fixed distance.
            if (p != entity && p.distanceToSqr(entity) < TRACKING_RANGE * TRACKING_RANGE) Network.sendToClient(p, payload);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity instanceof ServerPlayer self) Network.sendToClient(self, payload);
        sendToPlayersTrackingEntity(entity, payload);
    }
}
