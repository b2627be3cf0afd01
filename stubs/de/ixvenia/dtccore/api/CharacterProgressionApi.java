// Stand-in for DTC Core's de.ixvenia.dtccore.api.CharacterProgressionApi (plain, only what b7_arsenal reaches).
package de.ixvenia.dtccore.api;

import de.ixvenia.dtccore.api.skill.CharacterSkillRanks;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/** Per-player skill ranks kept in memory; the ledger counts the points spent on them. */
public final class CharacterProgressionApi {

    private static final Map<UUID, Map<CharacterSkillRanks.Role, Integer>> RANKS = new ConcurrentHashMap<>();

    private CharacterProgressionApi() {}

    /** Points spent by one player: the sum of their ranks. */
    public record Snapshot(UUID player, int spentPoints) {}

    public static void setRank(UUID player, CharacterSkillRanks.Role role, int rank) {
        RANKS.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(role, rank);
    }

    public static Optional<CharacterSkillRanks.Snapshot> skillRanksSnapshot(MinecraftServer server, UUID player) {
        if (server == null) return Optional.empty();
        return Optional.of(new CharacterSkillRanks.Snapshot(Map.copyOf(RANKS.getOrDefault(player, Map.of()))));
    }

    public static Optional<Snapshot> snapshot(UUID player) {
        int spent = RANKS.getOrDefault(player, Map.of()).values().stream().mapToInt(Integer::intValue).sum();
        return Optional.of(new Snapshot(player, spent));
    }
}
