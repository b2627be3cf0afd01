/*
 * Supplies B7's role ranks from DTC Core's CharacterProgressionApi by reflection. rank resolves
 * the role id into a DTC role, fetches or reuses the player's skill-rank snapshot, and asks that
 * snapshot for the role's rank, with negative or non-Integer answers becoming 0. Role lookups and
 * snapshots are kept in two concurrent maps shared across calls. Any failure inside rank disables
 * the provider for good.
 */
package de.ixvenia.b7arsenal.compat.dtc;

import de.ixvenia.b7arsenal.core.progression.SkillRanks;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Bridges DTC Core's skill ranks to B7's role check: role ids without a namespace get the
 * {@value #ROLE_PREFIX} prefix. The snapshot is memoized per player for 1 s and roles are
 * resolved once per id.
 */
final class DtcSkillProvider implements SkillRanks.Provider {

    private static final String API = "de.ixvenia.dtccore.api.CharacterProgressionApi";
    private static final String ROLE = "de.ixvenia.dtccore.api.skill.CharacterSkillRanks$Role";
    private static final String SNAPSHOT = "de.ixvenia.dtccore.api.skill.CharacterSkillRanks$Snapshot";
    static final String ROLE_PREFIX = "b7_skills:";
    private static final boolean[] WARNED = {false};

    /**
     * Snapshot plus the System.currentTimeMillis value when it was fetched.
     */
    private record Cached(Object snapshot, long at) {}

    private final Map<UUID, Cached> cache = new ConcurrentHashMap<>();
    /**
     * Unknown ids are stored as empty Optionals, so a miss is also resolved only once.
     */
    private final Map<String, Optional<Object>> roles = new ConcurrentHashMap<>();

    private @Nullable Method snapshotMethod, rankMethod, fromIdMethod;
    private boolean ready, broken;

    private boolean init() {
        if (ready) return true;
        if (broken) return false;
        try {
            Class<?> api = DtcReflect.cls(API);
            Class<?> role = DtcReflect.cls(ROLE);
            Class<?> snapshot = DtcReflect.cls(SNAPSHOT);
            snapshotMethod = DtcReflect.method(api, "skillRanksSnapshot",
                    MinecraftServer.class, UUID.class);
            rankMethod = DtcReflect.method(snapshot, "rank", role);
            fromIdMethod = DtcReflect.method(role, "fromId", String.class);
            if (snapshotMethod == null || rankMethod == null || fromIdMethod == null) {
                throw new IllegalStateException("skill API not found");
            }
            ready = true;
            return true;
        } catch (RuntimeException e) {
            broken = true;
            DtcReflect.warnOnce(WARNED, "skill", e);
            return false;
        }
    }

    @Override
    public int rank(Player player, String roleId) {
        if (!DtcReflect.enabled() || !init()) return 0;
        MinecraftServer server = player.level().getServer();
        if (server == null) return 0;
        try {
            Optional<Object> role = roles.computeIfAbsent(roleId, this::role);
            if (role.isEmpty()) return 0;
            long now = System.currentTimeMillis();
            Cached cached = cache.get(player.getUUID());
            // Fetched at 5000 ms: a call at 5800 or 6000 reuses the snapshot, and one at 6001
            // refetches.
            if (cached == null || now - cached.at > 1000L) {
                Object opt = snapshotMethod.invoke(null, server, player.getUUID());
                // An absent snapshot is not cached, so the next call asks the API again.
                if (!(opt instanceof Optional<?> o) || o.isEmpty()) return 0;
                cached = new Cached(o.get(), now);
                cache.put(player.getUUID(), cached);
            }
            Object rank = rankMethod.invoke(cached.snapshot, role.get());
            // Negative ranks are raised to 0; any non-Integer result also gives 0.
            return rank instanceof Integer i ? Math.max(0, i) : 0;
        } catch (RuntimeException | ReflectiveOperationException e) {
            broken = true;
            ready = false;
            DtcReflect.warnOnce(WARNED, "skill", e);
            return 0;
        }
    }

    private Optional<Object> role(String roleId) {
        try {
            // An id without a colon, such as "x", is looked up as "b7_skills:x"; an id like "a:b"
            // is used unchanged.
            String id = roleId.contains(":") ? roleId : ROLE_PREFIX + roleId;
            Object opt = fromIdMethod.invoke(null, id);
            return opt instanceof Optional<?> o && o.isPresent() ? Optional.of(o.get())
                    : Optional.empty();
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Errors are absorbed here, so computeIfAbsent caches an empty role instead of failing
            // rank.
            return Optional.empty();
        }
    }

}
