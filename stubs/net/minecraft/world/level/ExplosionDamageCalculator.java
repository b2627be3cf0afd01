// Stand-in for Minecraft's net.minecraft.world.level.ExplosionDamageCalculator (plain: the defaults the mods override).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Decides who an explosion hurts and how hard. */
public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return true; }

    /** Plain default: four points per block of radius, falling off linearly to nothing at the radius, times exposure. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
        // Minecraft's default is not linear: it grows quadratically with exposure-weighted
        // closeness and adds 1.
        double dist = Math.sqrt(entity.distanceToSqr(explosion.center().x, explosion.center().y, explosion.center().z));
        return (float) Math.max(0, (1.0 - dist / explosion.radius()) * 4.0 * explosion.radius() * exposure);
    }

    public float getKnockbackMultiplier(Entity entity) { return 1f; }
}
