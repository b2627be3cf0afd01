/*
 * Keeps one ServerShooter per player UUID in a concurrent map, and install registers lookup as the
 * API's shooter provider. get creates the entry on demand and replaces it when the stored shooter
 * belongs to another ServerPlayer object. peek only reads. remove drops the entry, and reset
 * clears an active reload, transient state, prone and the held slot but keeps the entry.
 */
package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.B7ArsenalApi;
import de.ixvenia.b7arsenal.api.event.GunReloadEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.jspecify.annotations.Nullable;

/** Server-side registry of per-player {@link ServerShooter} state. */
public final class Shooters {
	private static final Map<UUID, ServerShooter> BY_PLAYER = new ConcurrentHashMap<>();

	private Shooters() {}

	static void install() {
		B7ArsenalApi.setShooterProvider(false, Shooters::lookup);
	}

	private static @Nullable ServerShooter lookup(LivingEntity entity) {
		// Non-player entities have no shooter state, so the provider returns null for them.
		return entity instanceof ServerPlayer player ? get(player) : null;
	}

	public static ServerShooter get(ServerPlayer player) {
		ServerShooter shooter = BY_PLAYER.get(player.getUUID());
		// The check compares object identity, so a new ServerPlayer object with a known UUID gets
		// fresh state.
		if (shooter == null || shooter.player != player) {
			ServerShooter created = new ServerShooter(player);
			if (shooter != null) {
				// Replaces an entry left by a previous player object: start not prone.
				created.prone = false;
			}
			BY_PLAYER.put(player.getUUID(), created);
			shooter = created;
		}
		return shooter;
	}

	public static @Nullable ServerShooter peek(ServerPlayer player) {
		return BY_PLAYER.get(player.getUUID());
	}

	static void remove(ServerPlayer player) {
		ServerShooter shooter = BY_PLAYER.remove(player.getUUID());
		if (shooter != null && shooter.prone) {
			// Unlike reset, this clears any forced pose without checking that it is SWIMMING.
			player.setForcedPose(null);
		}
	}

	static void reset(ServerPlayer player) {
		ServerShooter shooter = BY_PLAYER.get(player.getUUID());
		if (shooter != null) {
			if (shooter.reload != null) {
				ReloadService.cancel(shooter, GunReloadEvent.Reason.CANCELLED, false);
			}
			shooter.resetTransient();
			if (shooter.prone) {
				shooter.prone = false;
				if (player.getForcedPose() == Pose.SWIMMING) {
					player.setForcedPose(null);
				}
			}
			shooter.heldSlot = -1;
		}
	}

	static void clear() {
		BY_PLAYER.clear();
	}
}
