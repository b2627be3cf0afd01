/*
 * Turns a damage event into the place on a body where blood appears, the unit direction it sprays,
 * a cause category and any projectile speed. compute prefers the damage's direct entity over its
 * attacker, so a projectile outranks its shooter. It then holds the hit height inside the body and
 * steps back from the centre to the surface.
 */
package de.ixvenia.dtcblood.server;

import de.ixvenia.dtcblood.core.SprayModel;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Where a hit landed on the body, which way the blood flies, and what caused it. */
public final class HitGeometry {
    /** Farther than this (blocks, eyes to body centre) an attacker's own hit counts as a shot. */
    static final double REACH = 4.5;

    private HitGeometry() {}

    /** Hit point, spray axis (unit vector), cause (a SprayModel.CAUSE_*) and projectile speed. */
    public static final class Hit {
        public final double x, y, z;
        public final float dx, dy, dz;
        public final int cause;
        /** Blocks per tick of the projectile entity that hit; 0 without one. */
        public final float projectileSpeed;

        Hit(double x, double y, double z, float dx, float dy, float dz, int cause, float projectileSpeed) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.cause = cause;
            this.projectileSpeed = projectileSpeed;
        }
    }

    /**
     * The blood leaves the body on the side facing the attacker or projectile, at its height
     * (kept within 15..90 % of the body), and flies on along the line of the hit: a projectile's
     * own flight, else from the attacker's eyes through the body. Without an attacker the burst
     * comes from the chest and points up.
     */
    public static Hit compute(LivingEntity entity, DamageSource source) {
        final Entity direct = source.getDirectEntity();
        final Entity attacker = source.getEntity();
        final Entity from = direct != null ? direct : attacker;
        final double height = entity.getBbHeight();
        // Self-inflicted damage also lands here, with zero projectile speed.
        if (from == null || from == entity) {
            return new Hit(entity.getX(), entity.getY() + height * 0.6, entity.getZ(), 0f, 1f, 0f,
                    SprayModel.CAUSE_OTHER, 0f);
        }

        final boolean projectile = from != attacker;
        final Vec3 origin = projectile ? from.position() : from.getEyePosition();
        // Example: a body at y 64 with height 2 and attacker eyes at 67.2 gives an aim of 64 + 1.8
        // = 65.8. Eyes at 64.1 are raised to 64.3.
        final double aimY = Math.max(entity.getY() + height * 0.15,
                Math.min(entity.getY() + height * 0.9, origin.y));
        final Vec3 toBody = new Vec3(entity.getX(), aimY, entity.getZ()).subtract(origin);
        final Vec3 motion = projectile ? from.getDeltaMovement() : Vec3.ZERO;
        final float projectileSpeed = (float) motion.length();

        // Speeds at or below 0.001 blocks per tick, and every melee hit, fall back to the line
        // from the source to the body. A zero-length line falls back to straight up, so normalize
        // never gets a zero vector.
        Vec3 axis = projectileSpeed > 1.0e-3f ? motion : toBody;
        axis = axis.lengthSqr() > 1.0e-8 ? axis.normalize() : new Vec3(0, 1, 0);
        // Example: eyes 6 blocks from the aim point count as RANGED even without a projectile, and
        // 3 blocks count as MELEE.
        final int cause = projectile || toBody.length() > REACH ? SprayModel.CAUSE_RANGED : SprayModel.CAUSE_MELEE;

        // Step back from the centre against the flight, onto the body's surface.
        final double half = entity.getBbWidth() * 0.5;
        // Only x and z step back, so y stays at aimY. A body 0.6 wide hit along +x gets its blood
        // at centre x - 0.3.
        return new Hit(entity.getX() - axis.x * half, aimY, entity.getZ() - axis.z * half,
                (float) axis.x, (float) axis.y, (float) axis.z, cause, projectileSpeed);
    }
}
