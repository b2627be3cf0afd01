// Stand-in for DTC Survival's com.dtc.survival.combat.CuttingBleedService (plain, only what b7_arsenal reaches).
package com.dtc.survival.combat;

import de.ixvenia.dtccore.api.skill.CharacterSkillRanks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Rifle bleeding: a hit by a shooter with Field Foresight 3+ makes the victim bleed, longer per rank. */
public final class CuttingBleedService {

    private static final CharacterSkillRanks.Role FIELD_FORESIGHT = new CharacterSkillRanks.Role("b7_skills:field_foresight");
    /** Victim -> bleed ticks left. */
    private static final Map<UUID, Integer> BLEEDING = new ConcurrentHashMap<>();

    private CuttingBleedService() {}

    public static boolean afterRifleHit(ServerPlayer shooter, LivingEntity victim, CombatRecoveryRules.Observation observation,
                                        Supplier<?> observe, BooleanSupplier alive) {
        int rank = observation.ranks().rank(FIELD_FORESIGHT);
        if (rank < 3 || !alive.getAsBoolean()) return false;
        BLEEDING.merge(victim.getUUID(), 100 + 40 * rank, Math::max);
        return true;
    }

    public static int bleedTicks(LivingEntity victim) {
        return BLEEDING.getOrDefault(victim.getUUID(), 0);
    }
}
