package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.net.GunActionS2C;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends gun action packets to the player, to the players tracking them, or to both. Durations are
 * clamped to be non-negative.
 */
public final class GunActions {
    // deny reasons
    public static final int DENY_BUSY = 1;
    public static final int DENY_NO_AMMO = 2;
    public static final int DENY_BROKEN = 3;
    public static final int DENY_CADENCE = 4;
    public static final int DENY_FULL = 5;
    public static final int DENY_EVENT = 6;
    public static final int DENY_OVERHEAT = 7;
    public static final int DENY_SLOT = 8;

    private GunActions() {}

    /** Action to the player and everyone tracking them. */
    public static void all(ServerPlayer player, int type, long durationMs, int data) {
        // Negative durations are sent as 0.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new GunActionS2C(player.getId(), type, (int) Math.max(0, durationMs), data));
    }

    /** Trackers of the player without the player themself. */
    public static void others(ServerPlayer player, int type, long durationMs, int data) {
        // The acting player receives nothing from this call.
        PacketDistributor.sendToPlayersTrackingEntity(player,
                new GunActionS2C(player.getId(), type, (int) Math.max(0, durationMs), data));
    }

    /** Action to the player alone. */
    public static void owner(ServerPlayer player, int type, long durationMs, int data) {
        PacketDistributor.sendToPlayer(player,
                new GunActionS2C(player.getId(), type, (int) Math.max(0, durationMs), data));
    }

    /** Deny to the player alone, with one of the DENY_* reasons. */
    public static void deny(ServerPlayer player, int reason) {
        // The reason travels in the data field, with duration 0.
        owner(player, GunActionS2C.DENIED, 0L, reason);
    }

    /** Deny with an overlay message for the player. */
    public static void deny(ServerPlayer player, int reason, Component message) {
        owner(player, GunActionS2C.DENIED, 0L, reason);
        // The overlay is sent after the deny packet, to the same player only.
        player.sendOverlayMessage(message);
    }
}
