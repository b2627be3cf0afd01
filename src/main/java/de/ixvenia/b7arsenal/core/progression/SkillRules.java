package de.ixvenia.b7arsenal.core.progression;

import de.ixvenia.b7arsenal.core.gun.FireMode;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.jspecify.annotations.Nullable;

/**
 * Pure rules for the combat skills: reload speed, cadence, hip spread, movement during reload,
 * armor handling, piercing, bloom, recoil control, headshots and blast damage.
 *
 * <p>All item-specific tables use namespaced item ids as plain strings.
 */
public final class SkillRules {
    /**
     * Prefix that turns a bare path into a namespaced item id; every table below is keyed by these
     * full ids.
     */
    private static final String B7_NAMESPACE = "b7_arsenal:";

    private SkillRules() { }

    /**
     * Builds a table key, e.g. "ridgeway_r700" becomes the prefix followed by that path.
     */
    private static String id(String path) {
        return B7_NAMESPACE + path;
    }

    /** Guns whose reload speed scales with the measured_shot rank. */
    public static final Set<String> MEASURED_RELOAD = Set.of(
            id("ridgeway_hm50"),
            id("ridgeway_r700"),
            id("ridgeway_hb50"),
            id("frontier_1873"));

    /** Guns that get a flat reload bonus from quick_recovery ranks 2 to 5. */
    public static final Set<String> QUICK_RECOVERY_RELOAD = Set.of(
            id("marlow_m45"),
            id("varga_v75"));

    /**
     * Guns whose reload speed scales with the sustained_fire rank.
     */
    public static final Set<String> SUSTAINED_SUPPORT = Set.of(
            id("ostwerk_orp"),
            id("nordvik_nl5"),
            id("nordvik_nl7"));

    /**
     * Guns whose reload speed scales with the close_force rank.
     */
    public static final Set<String> SHOTGUN_RELOAD = Set.of(
            id("hammerhead_as12"),
            id("brandt_double"),
            id("brandt_sawnoff"),
            id("sorrento_sg14"),
            id("ridgeway_pump87"),
            id("sorrento_c12"));

    /**
     * Launchers whose reload speed scales with blast_handling, and only for a specialist loadout.
     */
    public static final Set<String> LAUNCHER_RELOAD = Set.of(
            id("marlow_gl40"),
            id("ostwerk_rk7"));

    /**
     * Reload-speed bonus in percent for the given item id. {@code ownerRanks} maps a skill name
     * to its rank; launchers only get a bonus when {@code specialistLoadOut} is set.
     */
    public static int reloadPercent(String weaponId, boolean specialistLoadOut,
                                    ToIntFunction<String> ownerRanks) {
        // Only the first set containing the id counts, so an id added to two sets takes the
        // earlier bonus.
        if (SHOTGUN_RELOAD.contains(weaponId)) {
            // Rank 1 gives 10 %, rank 5 gives 30 %.
            return perRank(ownerRanks.applyAsInt(SkillRanks.CLOSE_FORCE), 5, 5);
        }
        if (LAUNCHER_RELOAD.contains(weaponId)) {
            // Rank 1 gives 15 %, rank 5 gives 35 %; without the loadout the rank is ignored.
            return specialistLoadOut
                    ? perRank(ownerRanks.applyAsInt(SkillRanks.BLAST_HANDLING), 10, 5) : 0;
        }
        if (SUSTAINED_SUPPORT.contains(weaponId)) {
            return perRank(ownerRanks.applyAsInt(SkillRanks.SUSTAINED_FIRE), 5, 5);
        }
        if (QUICK_RECOVERY_RELOAD.contains(weaponId)) {
            int rank = ownerRanks.applyAsInt(SkillRanks.QUICK_RECOVERY);
            // A flat 20 % for ranks 2 to 5. Rank 1 and ranks outside that range give nothing.
            return rank >= 2 && rank <= 5 ? 20 : 0;
        }
        return MEASURED_RELOAD.contains(weaponId)
                ? perRank(ownerRanks.applyAsInt(SkillRanks.MEASURED_SHOT), 5, 5) : 0;
    }

    /**
     * Out-of-range ranks give 0 instead of being clamped. Rank 1 already adds one step: with first
     * 5 and step 5, rank 1 is 10 and rank 5 is 30.
     */
    private static int perRank(int rank, int first, int step) {
        return rank < 1 || rank > 5 ? 0 : first + step * rank;
    }

    /** Reload speed multiplier derived from {@link #reloadPercent}. */
    public static float reloadSpeed(String weaponId, boolean specialistLoadOut,
                                    ToIntFunction<String> ownerRanks) {
        // A 30 % bonus gives 1.3; no bonus gives exactly 1.
        return 1f + reloadPercent(weaponId, specialistLoadOut, ownerRanks) / 100f;
    }

    /**
     * Raises the rate of a cadence-eligible fire mode by rank × step percent of the reference
     * cyclic rate, capped at {@link #CADENCE_CAP}. Ineligible weapons, modes and out-of-range
     * rates return the current rate unchanged.
     */
    public static float cadenceRpm(String weaponId, FireMode mode, float currentRpm,
                                   int referenceCyclicRpm,
                                   ToIntFunction<String> ownerRanks) {
        Cadence c = CADENCE.get(weaponId);
        // Only the modes listed for the weapon are raised; any other mode keeps its rate.
        if (c == null || !c.modes().contains(mode)) {
            return currentRpm;
        }
        int rank = clampRank(ownerRanks.applyAsInt(c.skill()));
        // The result is built from the rounded rate, so any fractional part of currentRpm is lost.
        int current = Math.round(currentRpm);
        if (rank == 0 || current < 1 || current > CADENCE_CAP
                || referenceCyclicRpm < 1 || referenceCyclicRpm > CADENCE_CAP) {
            return currentRpm;
        }
        // Integer math truncates. With reference 600, rank 3 and step 5, the raise is 600 × 3 × 5
        // / 100 = 90, so 600 becomes 690. The cap then limits the total to 1200.
        return Math.min(CADENCE_CAP, current + referenceCyclicRpm * rank * c.step() / 100);
    }

    /** True when the weapon's cadence skill is sustained_fire and covers the given mode. */
    public static boolean sustainedControl(String weaponId, FireMode mode) {
        Cadence c = CADENCE.get(weaponId);
        // False for weapons without a cadence entry and for modes not listed in it.
        return c != null && SkillRanks.SUSTAINED_FIRE.equals(c.skill()) && c.modes().contains(mode);
    }

    /** Compact, sustained and precision are the only families affected by hip-spread tightening. */
    public static boolean hipSpreadFamily(SkillFamily family) {
        return family == SkillFamily.COMPACT || family == SkillFamily.SUSTAINED
                || family == SkillFamily.PRECISION;
    }

    /** Hip spread multiplier: 5 % tighter per rank. */
    public static float hipSpreadFactor(int rank) {
        // Rank 5 gives 0.75; ranks are clamped, so the factor never drops below that.
        return 1f - 0.05f * clampRank(rank);
    }

    /**
     * Movement modifier while reloading: a negative modifier shrinks by a fifth per rank and
     * vanishes at rank 5; other values stay as they are.
     */
    public static float reloadMovement(float movementModifier, int rank) {
        int clamped = clampRank(rank);
        if (clamped == 0 || !Float.isFinite(movementModifier) || movementModifier >= 0) {
            return movementModifier;
        }
        // Rank 2 turns −0.5 into −0.3. Rank 5 returns a literal 0f rather than the product, which
        // would be −0.0f.
        return clamped == 5 ? 0f : movementModifier * (1f - clamped / 5f);
    }

    /** Fraction of armor ignored per rank; launchers never ignore armor. */
    public static float armorIgnore(SkillFamily family, int rank) {
        int clamped = clampRank(rank);
        if (clamped == 0 || family == SkillFamily.LAUNCHER) {
            return 0f;
        }
        // Ranks 3, 4 and 5 all ignore 20 %.
        return clamped == 1 ? 0.1f : clamped == 2 ? 0.15f : 0.2f;
    }

    /** Armor left after ignoring {@code ignoreFraction}; implausible inputs leave the armor unchanged. */
    public static float gapArmor(float armor, float damage, float toughness, float ignoreFraction) {
        // Accepts armor only in 0..30, toughness only in 0..20 and a positive finite damage.
        // Damage is only checked here and plays no part in the result.
        if (ignoreFraction <= 0 || !Float.isFinite(armor) || armor < 0 || armor > 30
                || !Float.isFinite(damage) || damage <= 0
                || !Float.isFinite(toughness) || toughness < 0 || toughness > 20) {
            return armor;
        }
        // Armor 20 with a fraction of 0.2 leaves 16.
        return armor * (1f - ignoreFraction);
    }

    /** Precision weapons that already pierce gain one extra target per rank above 1, up to 64. */
    public static int pierce(SkillFamily family, int rank, int basePierce) {
        int clamped = clampRank(rank);
        // Weapons with a base pierce of 1 or less never gain pierce, and rank 1 adds nothing.
        if (family != SkillFamily.PRECISION || basePierce < 2 || basePierce > 64 || clamped < 2) {
            return basePierce;
        }
        // Rank 2 adds one target and rank 5 adds four.
        int raised = basePierce + (clamped - 1);
        // A raise past 64 keeps the base value instead of stopping at 64: base 62 at rank 5 stays
        // 62.
        return raised > 64 ? basePierce : raised;
    }

    /**
     * Per-weapon cadence: the skill that drives it, the percent of the reference rate added per
     * rank, and the modes it covers. Map.ofEntries throws on a duplicate id when the class loads.
     */
    private static final Map<String, Cadence> CADENCE = Map.ofEntries(
            Map.entry(id("hammerhead_as12"), new Cadence(SkillRanks.CLOSE_FORCE, 10,
                    EnumSet.of(FireMode.SEMI, FireMode.AUTO))),
            Map.entry(id("brandt_double"), new Cadence(SkillRanks.CLOSE_FORCE, 10,
                    EnumSet.of(FireMode.SEMI))),
            Map.entry(id("brandt_sawnoff"), new Cadence(SkillRanks.CLOSE_FORCE, 10,
                    EnumSet.of(FireMode.SEMI))),
            Map.entry(id("sorrento_sg14"), new Cadence(SkillRanks.CLOSE_FORCE, 10,
                    EnumSet.of(FireMode.SEMI))),
            Map.entry(id("nordvik_nl5"), new Cadence(SkillRanks.SUSTAINED_FIRE, 5,
                    EnumSet.of(FireMode.AUTO))),
            Map.entry(id("nordvik_nl7"), new Cadence(SkillRanks.SUSTAINED_FIRE, 5,
                    EnumSet.of(FireMode.AUTO))),
            Map.entry(id("ostwerk_orp"), new Cadence(SkillRanks.SUSTAINED_FIRE, 5,
                    EnumSet.of(FireMode.AUTO, FireMode.SEMI))),
            Map.entry(id("marlow_m45"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.SEMI))),
            Map.entry(id("halden_hx45"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.SEMI))),
            Map.entry(id("sorrento_sr3"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.SEMI))),
            Map.entry(id("varga_v75"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.AUTO))),
            Map.entry(id("lynx_mp9"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.AUTO))),
            Map.entry(id("nordvik_pdw57"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.AUTO))),
            Map.entry(id("halden_ums45"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.AUTO))),
            Map.entry(id("vortex_v45"), new Cadence(SkillRanks.COMPACT_FIRE, 5,
                    EnumSet.of(FireMode.AUTO, FireMode.SEMI))));

    /** Upper bound for cadence-adjusted rates, in RPM. */
    public static final int CADENCE_CAP = 1200;

    /** Bloom added by each shot, before the cap. */
    public static final double BLOOM_IMPULSE = 0.25;
    /** Bloom saturates here — the widest spread is 1.5× base. */
    public static final double BLOOM_MAXIMUM = 0.5;
    /** Bloom fully settles within this many quiet ticks (20 s). */
    public static final long   BLOOM_SETTLED_TICKS = 400L;

    /** Ticks (6 s) the kill-streak buff lasts. */
    public static final int KILL_BUFF_TICKS = 120;

    /** Base control gain per shot, reduced by 3 % per rank in {@link #controlGain}. */
    public static final double CONTROL_GAIN = 1.5;
    /** Control saturates at this value. */
    public static final double CONTROL_MAXIMUM = 5.0;
    /** Per-second exponential release rate once shooting stops. */
    public static final double CONTROL_DECAY = 7.552999973297119;
    /** Control fully settles to the baseline within this many quiet ticks (2 s). */
    public static final long   CONTROL_SETTLED_TICKS = 40L;

    /** Rank at which the rifle bleed applies. */
    public static final int RIFLE_BLEED_RANK = 3;
    /** Duration of the rifle bleed, in ticks (20 s). */
    public static final int RIFLE_BLEED_TICKS = 400;
    /** Amplifier of the rifle bleed effect. */
    public static final int RIFLE_BLEED_AMPLIFIER = 0;

    /** How much a handling rank speeds up bloom recovery. */
    public static double bloomHandling(int rank) {
        // Ranks are clamped, so the default case covers rank 5 and anything above.
        return switch (clampRank(rank)) {
            case 0 -> 0.0; case 1 -> 0.10; case 2 -> 0.20; case 3 -> 0.32;
            case 4 -> 0.45; default -> 0.60;
        };
    }

    /**
     * Bloom remaining {@code nowTick - firedTick} ticks after the last shot. It decays
     * exponentially, faster with the lower of the two handling ranks, and clears fully after
     * {@link #BLOOM_SETTLED_TICKS}. Zero bloom stays zero.
     */
    public static double bloomRecover(double bloom, long firedTick, long nowTick,
                                      int primaryRank, int offhandRank) {
        // The negated comparison also sends NaN bloom to 0. A clock that runs backwards also
        // clears the bloom.
        if (!(bloom > 0) || nowTick < firedTick) { return 0; }
        long elapsed = nowTick - firedTick;
        if (elapsed >= BLOOM_SETTLED_TICKS) { return 0; }
        double steadiness = bloomHandling(primaryRank);
        // The weaker hand sets the pace; the multiplier runs from 1 to 1.6.
        double steadied = 1 + Math.min(steadiness, bloomHandling(offhandRank));
        // Ticks become seconds at 20 per second. With ranks 5 and 2 (multiplier 1.2), bloom 0.5
        // drops to about 0.15 after 20 ticks.
        return Math.min(BLOOM_MAXIMUM, bloom) * Math.exp(-steadied * (elapsed / 20.0));
    }

    /** Bloom after one more shot, capped at {@link #BLOOM_MAXIMUM}. */
    public static double bloomAfterShot(double bloom) {
        // Negative bloom counts as 0, so two shots from rest reach the 0.5 cap.
        return Math.min(BLOOM_MAXIMUM, Math.max(0, bloom) + BLOOM_IMPULSE);
    }

    /** Base spread widened by the bloom: (1 + bloom). Never tightens below base. */
    public static float bloomSpread(float spreadDegrees, double bloom) {
        // Bloom above the cap is not clamped; it leaves the spread unchanged. NaN bloom falls
        // through to the finiteness check below.
        if (!Float.isFinite(spreadDegrees) || spreadDegrees <= 0 || bloom <= 0 || bloom > BLOOM_MAXIMUM) {
            return spreadDegrees;
        }
        // 4° at full bloom 0.5 becomes 6°.
        float result = (float) (spreadDegrees * (1 + bloom));
        return Float.isFinite(result) && result >= spreadDegrees ? result : spreadDegrees;
    }

    /** Buffed kills: a kill while buffed adds one, capped at 3; an unbuffed kill starts at 1. */
    public static int killBuffKills(boolean buffed, int kills) {
        // The count never exceeds 3, whatever kills holds.
        return buffed ? Math.min(3, kills + 1) : 1;
    }

    /** Kill-streak bonus for ranks 3 to 5, growing with rank and up to three buffed kills. */
    public static float killBuffBonus(int rank, int kills) {
        // Rank 3 with one kill gives 0.1; rank 5 with three kills gives 0.5.
        return rank >= 3 && rank <= 5 && kills >= 1 ? (rank - 3 + Math.min(3, kills)) / 10f : 0f;
    }

    /** Control gained per shot; each rank lowers it by 3 %. */
    public static double controlGain(int primaryRank) { return CONTROL_GAIN * Math.max(0, 1 - 0.03 * clampRank(primaryRank)); }

    /**
     * Control remaining after a pause in firing: an exponential release toward the baseline
     * (1 = no modifier), snapping to it after {@link #CONTROL_SETTLED_TICKS}.
     */
    public static double controlRecover(double control, long lastFireTick, long nowTick) {
        // The negated comparison also sends NaN, and values at or below the baseline, straight to
        // 1.
        if (!(control > 1) || nowTick < lastFireTick) { return 1; }
        long elapsed = nowTick - lastFireTick;
        if (elapsed >= CONTROL_SETTLED_TICKS) { return 1; }
        // At 7.553 per second, 10 ticks keep about 2.3 % of the excess, so control 5 falls to
        // about 1.09.
        double retained = 1 + (Math.min(CONTROL_MAXIMUM, control) - 1) * Math.exp(-CONTROL_DECAY * (elapsed / 20.0));
        double overBaseline = retained - 1;
        // An excess under 1e-5 snaps to exactly 1, so callers can compare against the baseline.
        return overBaseline < 1e-5f ? 1 : retained;
    }

    /**
     * Scales the spread by the ratio of the new to the old control. Needs a handling rank and
     * never widens the spread.
     */
    public static float controlSpread(float spreadDegrees, int handlingRank,
            double fromControl, double toControl) {
        // The fromControl guard rules out dividing by zero or by a negative control.
        if (clampRank(handlingRank) == 0 || fromControl == toControl
                || !Float.isFinite(spreadDegrees) || spreadDegrees <= 0 || fromControl <= 0) return spreadDegrees;
        float result = (float) (spreadDegrees * (toControl / fromControl));
        // A rising control would widen the spread, so that case returns the spread unchanged.
        // Lowering control from 2 to 1 halves 4° to 2°.
        return Float.isFinite(result) && result >= 0 && result <= spreadDegrees ? result : spreadDegrees;
    }

    /** Recoil kick factor: 3 % less per rank. */
    public static float recoilKickScale(int rank) { return 1f - 0.03f * clampRank(rank); }

    /** Recoil return factor: 0.6 % less per rank. */
    public static float recoilReturnScale(int rank) { return 1f - 0.006f * clampRank(rank); }

    /** Stamina restored per sustained-fire hit; ranks below 3 give none. */
    public static int sustainedHitStamina(int rank) {
        // The rank is not clamped here, so ranks above 5 give no stamina.
        return switch (rank) {
            case 3 -> 2;
            case 4 -> 4;
            case 5 -> 6;
            default -> 0;
        };
    }

    /** The attribute a family's headshot bonus reads; {@code null} for families without one. */
    public static @Nullable String headshotAttribute(SkillFamily family) {
        // Launchers and any other family fall to null.
        return switch (family) {
            case SHOTGUN -> SkillRanks.POWER;
            case SUSTAINED -> SkillRanks.RESILIENCE;
            case PRECISION -> SkillRanks.AWARENESS;
            case COMPACT -> SkillRanks.COORDINATION;
            default -> null;
        };
    }

    /** Headshot damage bonus: 0.1 per level above 1 up to level 8, 0.85 at 9 and 1.0 above. */
    public static float headshotBonus(int rank) {
        if (rank < 1) return 0f;
        // Levels go past the usual rank range. Level 8 gives 0.7, level 9 gives 0.85 and level 10
        // and above give 1.0.
        if (rank <= 8) return (rank - 1) / 10f;
        return rank == 9 ? 0.85f : 1.0f;
    }

    // ---- Launcher ----

    /** Blast damage raised by a tenth of {@code perRank} per rank. */
    public static float blastDamage(float base, float perRank, int blastRank) {
        // Base 10, perRank 5 and rank 3 give 11.5.
        return base + perRank * clampRank(blastRank) / 10f;
    }

    /**
     * Negative ranks become 0 and ranks above 5 become 5.
     */
    private static int clampRank(int rank) {
        return Math.max(0, Math.min(5, rank));
    }

    /**
     * step is the percent of the reference cyclic rate added per rank.
     */
    private record Cadence(String skill, int step, Set<FireMode> modes) { }
}
