/*
 * Groups the bullet lifecycle events as static nested classes, each carrying the shared BulletInfo
 * plus what it hit. The hit and explosion events expose fixed context through accessors and their
 * tunable values as public fields that listeners overwrite in place, while HitEntityPost and Kill
 * expose only accessors. Three of the five are cancellable through ICancellableEvent;
 * HitEntityPost and Kill are not.
 */
package de.ixvenia.b7arsenal.api.event;

import de.ixvenia.b7arsenal.api.BulletInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Bullet lifecycle events.
 */
public final class BulletEvents {

    /**
     * Private constructor: the outer class only namespaces the events and is never instantiated.
     */
    private BulletEvents() {}

    /** Before a bullet hits an entity; the damage fields are mutable. Cancellable. */
    public static class HitEntityPre extends Event implements ICancellableEvent {
        /**
         * Shared per-bullet context; every event in this class carries the same record type.
         */
        private final BulletInfo bullet;
        private final Entity target;
        private final Vec3 hitPos;
        /**
         * The start and end points of the ray reported with this hit, given alongside the exact
         * hitPos.
         */
        private final Vec3 rayStart;
        private final Vec3 rayEnd;
        private final boolean headshot;
        /**
         * A double supplied by the caller, separate from the float travelled carried in
         * BulletInfo.
         */
        private final double distance;

        /**
         * Public and unclamped, unlike the setters on GunFireEvent.Pre or GunCadenceEvent; any
         * listener can write any float here, negative values included.
         */
        public float baseDamage;
        public float headshotMultiplier;
        public float armorPiercingFraction;
        public float knockback;
        /** Whether this hit uses up pierce capacity. */
        public boolean consumesPierce = true;

        /**
         * consumesPierce is not a constructor argument, so every instance starts with it true
         * until a listener clears it.
         */
        public HitEntityPre(BulletInfo bullet, Entity target, Vec3 hitPos, Vec3 rayStart, Vec3 rayEnd,
                            boolean headshot, double distance, float baseDamage, float headshotMultiplier,
                            float armorPiercingFraction, float knockback) {
            this.bullet = bullet;
            this.target = target;
            this.hitPos = hitPos;
            this.rayStart = rayStart;
            this.rayEnd = rayEnd;
            this.headshot = headshot;
            this.distance = distance;
            this.baseDamage = baseDamage;
            this.headshotMultiplier = headshotMultiplier;
            this.armorPiercingFraction = armorPiercingFraction;
            this.knockback = knockback;
        }

        public BulletInfo bullet() { return bullet; }
        public Entity target() { return target; }
        public Vec3 hitPos() { return hitPos; }
        public Vec3 rayStart() { return rayStart; }
        public Vec3 rayEnd() { return rayEnd; }
        public boolean headshot() { return headshot; }
        public double distance() { return distance; }
    }

    /**
     * After a bullet hit an entity — read-only. The damage dealt, split into normal and piercing parts,
     * and whether it killed.
     */
    public static class HitEntityPost extends Event {
        /**
         * All fields are final and set only in the constructor, so listeners of this event cannot
         * change the outcome it reports.
         */
        private final BulletInfo bullet;
        private final Entity target;
        private final Vec3 hitPos;
        private final boolean headshot;
        private final float dealtNormal;
        private final float dealtPiercing;
        private final boolean killed;

        public HitEntityPost(BulletInfo bullet, Entity target, Vec3 hitPos, boolean headshot,
                             float dealtNormal, float dealtPiercing, boolean killed) {
            this.bullet = bullet;
            this.target = target;
            this.hitPos = hitPos;
            this.headshot = headshot;
            this.dealtNormal = dealtNormal;
            this.dealtPiercing = dealtPiercing;
            this.killed = killed;
        }

        public BulletInfo bullet() { return bullet; }
        public Entity target() { return target; }
        public Vec3 hitPos() { return hitPos; }
        public boolean headshot() { return headshot; }
        public float dealtNormal() { return dealtNormal; }
        public float dealtPiercing() { return dealtPiercing; }
        public boolean killed() { return killed; }
    }

    /** A bullet hits a block. Cancellable. */
    public static class HitBlock extends Event implements ICancellableEvent {
        private final BulletInfo bullet;
        private final BlockPos pos;
        private final BlockState state;
        private final Direction face;
        /**
         * Exact impact point, while pos names the block and face the side that was struck.
         */
        private final Vec3 hitPos;

        /**
         * Public and mutable like the damage fields on HitEntityPre; the constructor seeds it from
         * its last argument.
         */
        public float blockDamage;
        /** Whether the default impact effects run. */
        public boolean applyDefaultEffects = true;
        /** Whether the bullet stops at this block. */
        public boolean stopBullet = true;

        /**
         * applyDefaultEffects and stopBullet are not parameters, so both start true on every
         * instance.
         */
        public HitBlock(BulletInfo bullet, BlockPos pos, BlockState state, Direction face, Vec3 hitPos,
                        float blockDamage) {
            this.bullet = bullet;
            this.pos = pos;
            this.state = state;
            this.face = face;
            this.hitPos = hitPos;
            this.blockDamage = blockDamage;
        }

        public BulletInfo bullet() { return bullet; }
        public BlockPos pos() { return pos; }
        public BlockState state() { return state; }
        public Direction face() { return face; }
        public Vec3 hitPos() { return hitPos; }
    }

    /** Explosion parameters of an explosive bullet — adjust or cancel. */
    public static class Explosion extends Event implements ICancellableEvent {
        private final BulletInfo bullet;
        /**
         * Position of the explosion, fixed at construction, unlike the adjustable parameters
         * below.
         */
        private final Vec3 pos;

        /**
         * All six values are public and unclamped; knockback here is an on/off flag, unlike the
         * float knockback on the hit and projectile events.
         */
        public float radius;
        public float entityDamage;
        public float blockDamage;
        public boolean knockback;
        public boolean destroyBlocks;
        public boolean fire;

        public Explosion(BulletInfo bullet, Vec3 pos, float radius, float entityDamage, float blockDamage,
                         boolean knockback, boolean destroyBlocks, boolean fire) {
            this.bullet = bullet;
            this.pos = pos;
            this.radius = radius;
            this.entityDamage = entityDamage;
            this.blockDamage = blockDamage;
            this.knockback = knockback;
            this.destroyBlocks = destroyBlocks;
            this.fire = fire;
        }

        public BulletInfo bullet() { return bullet; }
        public Vec3 pos() { return pos; }
    }

    /** A bullet killed a living entity. */
    public static class Kill extends Event {
        /**
         * The victim is typed LivingEntity, narrower than the Entity target of the hit events.
         */
        private final BulletInfo bullet;
        private final LivingEntity victim;
        private final boolean headshot;

        /**
         * Not cancellable and without setters: every value is fixed when the event is built.
         */
        public Kill(BulletInfo bullet, LivingEntity victim, boolean headshot) {
            this.bullet = bullet;
            this.victim = victim;
            this.headshot = headshot;
        }

        public BulletInfo bullet() { return bullet; }
        public LivingEntity victim() { return victim; }
        public boolean headshot() { return headshot; }
    }
}
