// Stand-in for DTC Survival's com.dtc.survival.knowledge.KnowledgeService (plain, only what b7_arsenal reaches).
package com.dtc.survival.knowledge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/** Knowledge points per player and series, kept in memory (0..100). */
public final class KnowledgeService {

    private static final Map<UUID, Map<KnowledgeSeries, Integer>> POINTS = new ConcurrentHashMap<>();

    private KnowledgeService() {}

    public static int points(Player player, KnowledgeSeries series) {
        return POINTS.getOrDefault(player.getUUID(), Map.of()).getOrDefault(series, 0);
    }

    public static void setPoints(Player player, KnowledgeSeries series, int points) {
        POINTS.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>())
                .put(series, Math.max(0, Math.min(100, points)));
    }
}
