// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatRules (plain, only what the mods call).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Armor maths. */
public final class CombatRules {
    private CombatRules() {}

    /**
     * Damage left after armor: each armor point absorbs 4 %, less the harder the hit (toughness softens
     * that), at least 20 % of the armor and at most 20 points (80 %) counted.
     */
    public static float getDamageAfterAbsorb(LivingEntity target, float damage, DamageSource source, float armor, float toughness) {
        float effective = Math.max(armor * 0.2f, Math.min(20f, armor - damage / (2f + toughness / 4f)));
        return damage * (1f - effective / 25f);
    }
}
