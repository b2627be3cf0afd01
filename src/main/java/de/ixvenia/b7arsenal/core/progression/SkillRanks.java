package de.ixvenia.b7arsenal.core.progression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Rank per skill. Core defines the skill keys as constants; the ranks come from registered providers
 * on the server and from the synced ranks on the client.
 */
public final class SkillRanks {

    public static final String MEASURED_SHOT = "measured_shot";

    public static final String COMPACT_FIRE = "compact_fire";

    public static final String CLOSE_FORCE = "close_force";

    public static final String SUSTAINED_FIRE = "sustained_fire";

    public static final String BLAST_HANDLING = "blast_handling";

    public static final String MOVING_AIM = "moving_aim";

    public static final String ARMOR_GAPS = "armor_gaps";

    public static final String FIELD_FORESIGHT = "field_foresight";

    public static final String QUICK_RECOVERY = "quick_recovery";

    public static final String AWARENESS = "awareness";

    public static final String POWER = "power";

    public static final String RESILIENCE = "resilience";

    public static final String COORDINATION = "coordination";

    /**
     * Copy-on-write lets providers register while rank() iterates, without locking.
     */
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    /**
     * Client side: mirror of the ranks sent by the server.
     */
    private static volatile Map<String, Integer> clientRanks = Map.of();

    /**
     * Server side: ranks cached per player.
     */
    private static final Map<UUID, Map<String, Integer>> SERVER_CACHE = new ConcurrentHashMap<>();

    private SkillRanks() {
    }

    @FunctionalInterface
    public interface Provider {
        int rank(Player player, String skill);
    }

    /**
     * Registers a provider.
     */
    public static void register(Provider provider) {
        PROVIDERS.add(provider);
    }

    /**
     * Whether any provider is registered.
     */
    public static boolean hasProviders() {
        return !PROVIDERS.isEmpty();
    }

    /**
     * Rank of a player for a skill, 0 for non-players.
     *
     * <p>Server-side the providers are asked; client-side the synced ranks are read.
     */
    public static int rank(@Nullable LivingEntity entity, String skill) {
        if (!(entity instanceof Player player)) return 0;
        // The client never asks providers; it only reads the last ranks the server sent, and a
        // missing skill reads as 0.
        if (player.level().isClientSide()) return clientRanks.getOrDefault(skill, 0);

        // The highest rank from all providers wins.
        int best = 0;
        // Providers are combined by maximum, so with none registered every rank is 0.
        for (Provider p : PROVIDERS) {
            try {
                // Starting from 0 means a negative rank from a provider never lowers the result
                // below 0.
                best = Math.max(best, p.rank(player, skill));
            } catch (RuntimeException ignored) {
                // A failing provider is skipped.
            }
        }
        return best;
    }

    /**
     * Polls all given skills at once and only returns those > 0.
     */
    public static Map<String, Integer> snapshot(Player player, String... skills) {
        Map<String, Integer> out = new HashMap<>();
        for (String skill : skills) {
            int rank = rank(player, skill);
            // Zero ranks are left out, so on the receiving side a missing key and rank 0 mean the
            // same thing.
            if (rank > 0) out.put(skill, rank);
        }
        return out;
    }

    /**
     * Client side: accepts the ranks sent by the server.
     */
    public static void acceptClient(Map<String, Integer> ranks) {
        // The map is replaced wholesale with an immutable copy. Being volatile makes the new map
        // visible to other threads at once.
        clientRanks = Map.copyOf(ranks);
    }

    /**
     * The last accepted client ranks.
     */
    public static Map<String, Integer> clientRanks() {
        return clientRanks;
    }

    /**
     * Server side: per-player rank cache.
     */
    public static Map<UUID, Map<String, Integer>> serverCache() {
        // This returns the live concurrent map, not a copy, so callers read and write the cache
        // directly.
        return SERVER_CACHE;
    }

    /** All skills. */
    public static final String[] ALL = {
            MEASURED_SHOT, COMPACT_FIRE, CLOSE_FORCE, SUSTAINED_FIRE, BLAST_HANDLING,
            MOVING_AIM, ARMOR_GAPS,
            FIELD_FORESIGHT, QUICK_RECOVERY, AWARENESS,
            POWER, RESILIENCE, COORDINATION
    };
}
