package de.ixvenia.b7arsenal.server.ballistics;

import de.ixvenia.b7arsenal.api.event.BulletEvents;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.progression.SkillFamily;
import de.ixvenia.b7arsenal.core.progression.SkillRules;
import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;
import de.ixvenia.b7arsenal.server.ServerGameplayConfig;
import de.ixvenia.b7arsenal.server.hook.BlockDamageHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * Explosive bullets: blast via {@link Level#explode} with a linear damage falloff over the
 * radius, block destruction only when the projectile and the server config allow it, and
 * full blast damage for the directly hit entity.
 */
public final class Explosions {

    private Explosions() {}

    /**
     * @param directHit the entity that was hit directly (full blast exposure),
     *                  {@code null} for impacts on a block or at the end of the flight.
     */
    public static void detonate(ServerLevel level, Bullet bullet, Vec3 at, @Nullable Entity directHit) {
        GunDef.Explosion spec = bullet.def.projectile.explosion();
        float radius;
        float entityDamage;
        float blockDamage;
        boolean knockback;
        boolean breakBlocks;
        if (spec != null) {
            radius = spec.radius();
            // Launcher skill rank scales the blast damage.
            int blastRank = bullet.def.skillFamily == SkillFamily.LAUNCHER ? bullet.skillRank : 0;
            entityDamage = SkillRules.blastDamage(spec.damageFor(bullet.quality),
                    spec.damageFor(1), blastRank);
            blockDamage = SkillRules.blastDamage(spec.blockFor(bullet.quality),
                    spec.blockFor(1), blastRank);
            knockback = spec.knockback();
            // Needs both the spec and the server config; the config default is off.
            breakBlocks = spec.breakBlocks()
                    && B7Config.on(B7Config.SERVER.explosionsBreakBlocks, false);
        } else {
            // Explosive bullet without an explosion spec: small blast with 60% of the
            // shot damage, no block damage.
            if (!B7Config.on(ServerGameplayConfig.INSTANCE.explosionDefaultForAmmoKits, true)) return;
            radius = 1.6F;
            // Shot damage 20 gives 12 blast damage within radius 1.6.
            entityDamage = bullet.shotDamage * 0.6F;
            blockDamage = 0f;
            knockback = true;
            breakBlocks = false;
        }
        boolean fire = B7Config.on(B7Config.SERVER.explosionsCauseFire, false);

        var event = new BulletEvents.Explosion(bullet.info(), at, radius, entityDamage,
                blockDamage, knockback, breakBlocks, fire);
        NeoForge.EVENT_BUS.post(event);
        // Listeners may change any value; a radius of 0 or less cancels the blast.
        if (event.isCanceled() || event.radius <= 0f) return;

        // If the block damage hook handled the blast, the vanilla explosion breaks no blocks.
        boolean hookHandledIt = event.blockDamage > 0f
                && BlockDamageHooks.explosion(level, at, event.radius, event.blockDamage, bullet.shooter);
        Level.ExplosionInteraction interaction = event.destroyBlocks && !hookHandledIt
                ? Level.ExplosionInteraction.TNT
                : Level.ExplosionInteraction.NONE;
        // Copied out of the event so the calculator below keeps the values as of this point.
        float packRadius = event.radius;
        float packDamage = event.entityDamage;
        boolean knockbackOn = event.knockback;
        ExplosionDamageCalculator blastMath = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion source, Entity entity) {
                // Reach is measured from the entity position, so a 5% margin plus half the box
                // width is added. Radius 2 and width 0.6 give 2.4.
                return entity.position().distanceTo(at) <= packRadius * 1.05 + entity.getBbWidth() * 0.5;
            }

            @Override
            public float getEntityDamageAmount(Explosion source, Entity entity, float exposure) {
                // Linear falloff over the distance minus half the width, with the radius floored
                // at 0.1. Radius 4 at distance 2.3 with width 0.6 gives factor 0.5.
                float distanceFactor = (float) Math.max(0.0,
                        1.0 - Math.max(0.0, entity.position().distanceTo(at) - entity.getBbWidth() * 0.5)
                                / Math.max(0.1, packRadius));
                if (entity == directHit) {
                    distanceFactor = 1.0F; // the directly hit entity takes the full blast
                    exposure = 1f;
                }
                // Exposure is floored at 0.15, so a fully covered entity still takes 15% of the
                // scaled damage.
                return packDamage * distanceFactor * Math.max(0.15f, exposure);
            }

            @Override
            public float getKnockbackMultiplier(Entity entity) {
                return knockbackOn ? 1f : 0f;
            }
        };
        level.explode(bullet.shooter,
                BulletSimulator.source(level, B7DamageTypes.EXPLOSION, bullet.shooter),
                blastMath, at.x, at.y, at.z, event.radius, event.fire, interaction);

        // Blast FX via the impact batch.
        if (bullet.shooter instanceof ServerPlayer) {
            // Queued into the same batch as bullet impacts and sent at that dimension's next
            // flush.
            BulletSimulator.of(level).impact(at, -1, -1, 0);
        }
    }
}
