package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Per-player skill-rank change detection for the {@link SkillRanksS2C} push. */
final class SkillSync {
	private SkillSync() {}

	static void tick(ServerPlayer player, boolean forced) {
		// Unless forced, check every 40 ticks (staggered by entity id) and only with providers installed.
		if (!forced && (player.tickCount + player.getId()) % 40 != 0) {
			return;
		}
		if (!forced && !SkillRanks.hasProviders()) {
			return;
		}
		var ranks = SkillRanks.snapshot(player, SkillRanks.ALL);
		var cache = SkillRanks.serverCache();
		var last = cache.get(player.getUUID());
		// A forced call always sends, even when nothing changed.
		if (forced || !ranks.equals(last)) {
			// An immutable copy is cached, so later changes to the snapshot cannot alter the next
			// comparison.
			cache.put(player.getUUID(), Map.copyOf(ranks));
			PacketDistributor.sendToPlayer(player, new SkillRanksS2C(ranks));
		}
	}

	static void forget(ServerPlayer player) {
		SkillRanks.serverCache().remove(player.getUUID());
	}
}
