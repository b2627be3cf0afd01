/*
 * Answers knowledge questions from DTC Survival's KnowledgeService, which is resolved by
 * reflection on first use. unlocked compares a player's points in a series with the minimum points
 * of the requested tier. craftedQuality maps those points through a per-level threshold table.
 * reason builds the locked-tier message from the series' translation key. Errors in unlocked
 * disable the provider, while errors in craftedQuality and reason only return a fallback value.
 */
package de.ixvenia.b7arsenal.compat.dtc;

import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.progression.Knowledge;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Binds knowledge tier gates and crafted gun quality to DTC Survival's knowledge points,
 * resolved reflectively. Tiers are clamped to 1..6; an unknown series or a missing API
 * yields null.
 */
final class DtcKnowledgeProvider implements Knowledge.Provider {

    private static final String SERVICE = "com.dtc.survival.knowledge.KnowledgeService";
    private static final String SERIES = "com.dtc.survival.knowledge.KnowledgeSeries";
    private static final String TIER = "com.dtc.survival.knowledge.KnowledgeTier";
    private static final boolean[] WARNED = {false};
    /**
     * Row n−1 holds the thresholds for knowledge level n. Quality is the number of thresholds the
     * points reach: at level 2 with 17 points, 10, 13 and 16 pass and 19 fails, giving 3. The
     * sixth row only sets the table length; level 6 is decided separately.
     */
    private static final int[][] CRAFT_QUALITY_THRESHOLDS = {
            {0, 2, 4, 6, 8, 10},
            {10, 13, 16, 19, 22, 25},
            {25, 30, 35, 40, 45, 50},
            {50, 55, 60, 65, 70, 75},
            {75, 80, 85, 90, 95, 100},
            {100}
    };

    /**
     * translationMethod is optional: init accepts its absence, and reason then returns null.
     */
    private @Nullable Method pointsMethod, byIdMethod, fromNumberMethod, minPointsMethod,
            translationMethod;
    private boolean ready, broken;

    private boolean init() {
        if (ready) return true;
        if (broken) return false;
        try {
            Class<?> svc = DtcReflect.cls(SERVICE);
            Class<?> series = DtcReflect.cls(SERIES);
            Class<?> tier = DtcReflect.cls(TIER);
            pointsMethod = DtcReflect.method(svc, "points", Player.class, series);
            byIdMethod = DtcReflect.method(series, "byId", String.class);
            fromNumberMethod = DtcReflect.method(tier, "fromNumber", int.class);
            minPointsMethod = DtcReflect.method(tier, "minimumPoints");
            translationMethod = DtcReflect.method(series, "translationKey");
            if (pointsMethod == null || byIdMethod == null || fromNumberMethod == null
                    || minPointsMethod == null) {
                throw new IllegalStateException("knowledge API not found");
            }
            ready = true;
            return true;
        } catch (RuntimeException e) {
            broken = true;
            DtcReflect.warnOnce(WARNED, "knowledge", e);
            return false;
        }
    }

    private @Nullable Object series(String id) throws ReflectiveOperationException {
        Object opt = byIdMethod.invoke(null, id);
        return opt instanceof Optional<?> o && o.isPresent() ? o.get() : null;
    }

    @Override
    public @Nullable Boolean unlocked(Player player, String seriesId, int tier) {
        if (!DtcReflect.enabled() || !init()) return null;
        try {
            Integer points = points(player, seriesId);
            if (points == null) return null; // unknown series
            // Out-of-range tiers are clamped before lookup, so tier 0 asks for tier 1 and tier 9
            // for tier 6.
            Object t = fromNumberMethod.invoke(null, Math.max(1, Math.min(6, tier)));
            // Unboxes the tier's minimum; a non-Integer result throws ClassCastException, which
            // the handler below catches.
            int minimum = (int) minPointsMethod.invoke(t);
            return points >= minimum;
        } catch (RuntimeException | ReflectiveOperationException e) {
            // Any failure turns the provider off for good, because init refuses to retry once
            // broken is set.
            broken = true;
            ready = false;
            DtcReflect.warnOnce(WARNED, "knowledge", e);
            return null;
        }
    }

    private @Nullable Integer points(Player player, String seriesId)
            throws ReflectiveOperationException {
        Object series = series(seriesId);
        return series == null ? null : (Integer) pointsMethod.invoke(null, player, series);
    }

    /**
     * Returns -1 when DTC is unavailable or the knowledge is too low (creative players get 1
     * instead), otherwise the quality for the player's points.
     */
    int craftedQuality(Player player, GunDef.Knowledge taught) {
        // Unlike unlocked, this method neither checks the compat switch nor disables the provider
        // on failure.
        if (!init()) return -1;
        try {
            Integer current = points(player, taught.series());
            if (current == null) return -1;
            // The gun's knowledge level selects the threshold row.
            int quality = qualityForPoints(taught.level(), current);
            // Zero means the points fell below the row's first threshold, for example level 3 with
            // 20 points. Creative players still get quality 1; a -1 from qualityForPoints is
            // returned unchanged.
            if (quality == 0) return player.isCreative() ? 1 : -1;
            return quality;
        } catch (RuntimeException | ReflectiveOperationException e) {
            DtcReflect.warnOnce(WARNED, "knowledge", e);
            return -1;
        }
    }

    /**
     * Returns -1 for a level outside 1..6 or points outside 0..100. Level 6 yields 6 only at
     * exactly 100 points, and 0 otherwise.
     */
    static int qualityForPoints(int level, int points) {
        if (level < 1 || level > CRAFT_QUALITY_THRESHOLDS.length || points < 0 || points > 100) {
            return -1;
        }
        if (level == 6) return points == 100 ? 6 : 0;
        int quality = 0;
        for (int threshold : CRAFT_QUALITY_THRESHOLDS[level - 1]) {
            if (points < threshold) break;
            quality++;
        }
        return quality;
    }

    @Override
    public @Nullable Component reason(Player player, String seriesId, int tier) {
        // Does not call init, so it returns null until unlocked or craftedQuality has resolved the
        // API. The tier is shown unclamped.
        if (!ready) return null;
        try {
            Object series = series(seriesId);
            if (series == null || translationMethod == null) return null;
            String key = (String) translationMethod.invoke(series);
            return Component.translatable("message.b7_arsenal.locked",
                    Component.translatable(key), tier);
        } catch (RuntimeException | ReflectiveOperationException e) {
            return null;
        }
    }
}
