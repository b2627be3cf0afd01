// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatRules (plain, only what the mods call).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Armor maths. */
public final class CombatRules {
    private CombatRules() {}

    /**
     * Damage left after armor, in the plainest form: each armor point absorbs 4 %, at most 20 points
     * (80 %) count, and toughness adds a quarter point each. Not the game's own formula.
     */
    public static float getDamageAfterAbsorb(LivingEntity target, float damage, DamageSource source, float armor, float toughness) {
        float counted = Math.max(0f, Math.min(20f, armor + toughness / 4f));
        return damage * (1f - counted * 0.04f);
    }
}
