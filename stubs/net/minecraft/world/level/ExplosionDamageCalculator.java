// Stand-in for Minecraft's net.minecraft.world.level.ExplosionDamageCalculator (plain: the defaults the mods override).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** Decides who an explosion hurts and how hard. */
public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(Explosion explosion, Entity entity) { return true; }

    /** Default: falls off linearly to nothing at twice the radius, scaled by exposure. */
    public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
        double reach = explosion.radius() * 2.0;
        double impact = (1.0 - Math.sqrt(entity.distanceToSqr(explosion.center().x, explosion.center().y, explosion.center().z)) / reach) * exposure;
        return (float) Math.max(0, (impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
    }

    public float getKnockbackMultiplier(Entity entity) { return 1f; }
}
