/*
 * Holds the handling events other than firing: melee before and after, draw, aim-down-sights time
 * and movement speed. Each extends GunEvent with predicted always false; the melee events also pin
 * the side to server, while the others take it as an argument. Tunable values are public unclamped
 * fields.
 */
package de.ixvenia.b7arsenal.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

import org.jspecify.annotations.Nullable;

/** The non-fire handling events: melee, draw, ADS and movement. */
public final class GunHandlingEvents {
    /**
     * Private constructor; the class only namespaces its nested events.
     */
    private GunHandlingEvents() {}

    /** Fired (server) before a melee attack; modify the values or cancel. */
    public static class MeleePre extends GunEvent implements ICancellableEvent {
        /**
         * Public fields with no bounds checks; listeners write them directly, unlike the clamped
         * setters on GunFireEvent.Pre.
         */
        public float damage;
        public float knockback;
        public float reach;
        public float angle;

        public MeleePre(LivingEntity shooter, ItemStack gun, float damage, float knockback,
                        float reach, float angle) {
            super(shooter, gun, LogicalSide.SERVER, false);
            this.damage = damage;
            this.knockback = knockback;
            this.reach = reach;
            this.angle = angle;
        }
    }

    /** Fired (server) after a melee attack with the number of hits. */
    public static class MeleePost extends GunEvent {
        private final int hits;

        /**
         * Side is fixed to server here too, matching MeleePre.
         */
        public MeleePost(LivingEntity shooter, ItemStack gun, int hits) {
            super(shooter, gun, LogicalSide.SERVER, false);
            this.hits = hits;
        }

        public int hits() { return hits; }
    }

    /** Fired on draw; {@code previous} may be {@code null}. */
    public static class Draw extends GunEvent {
        /**
         * Null when there was no prior stack; callers of previous() must check before use.
         */
        private final @Nullable ItemStack previous;
        /**
         * Both durations are public and unclamped, so a listener may write zero or a negative
         * value.
         */
        public float drawTimeMs;
        public float holsterTimeMs;

        public Draw(LivingEntity shooter, ItemStack gun, @Nullable ItemStack previous, LogicalSide side,
                    float drawTimeMs, float holsterTimeMs) {
            super(shooter, gun, side, false);
            this.previous = previous;
            this.drawTimeMs = drawTimeMs;
            this.holsterTimeMs = holsterTimeMs;
        }

        public @Nullable ItemStack previous() { return previous; }
    }

    /** ADS; {@code adsTime} is rewritable. */
    public static class Aim extends GunEvent {
        /**
         * Unlike drawTimeMs, the name carries no unit; the constructor copies its argument
         * unchanged.
         */
        public float adsTime;

        public Aim(LivingEntity shooter, ItemStack gun, LogicalSide side, float adsTime) {
            super(shooter, gun, side, false);
            this.adsTime = adsTime;
        }
    }

    /** Movement modifier while holding a gun. */
    public static class Movement extends GunEvent {
        /**
         * Aiming and reloading are final context for the listener; only modifier is writable.
         */
        private final boolean aiming;
        private final boolean reloading;
        public float modifier;

        public Movement(LivingEntity shooter, ItemStack gun, LogicalSide side,
                        boolean aiming, boolean reloading, float modifier) {
            super(shooter, gun, side, false);
            this.aiming = aiming;
            this.reloading = reloading;
            this.modifier = modifier;
        }

        public boolean aiming() { return aiming; }
        public boolean reloading() { return reloading; }
    }
}
