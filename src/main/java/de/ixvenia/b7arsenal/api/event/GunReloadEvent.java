package de.ixvenia.b7arsenal.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/**
 * Fired around gun reloads.
 */
public abstract class GunReloadEvent extends GunEvent {
    /**
     * The predicted flag is passed to GunEvent unchanged; only Start lets callers choose it.
     */
    protected GunReloadEvent(LivingEntity shooter, ItemStack stack, LogicalSide side, boolean predicted) {
        super(shooter, stack, side, predicted);
    }

    /** Just about to start. Cancelable. */
    public static class Start extends GunReloadEvent implements ICancellableEvent {
        /**
         * Fixed at construction; listeners can read it but not change it.
         */
        private final boolean empty;
        /**
         * 1 leaves the speed as it is. The setter floors the value at 0.1, so setting 0 or -2
         * stores 0.1 and the multiplier stays positive.
         */
        private float speedMultiplier = 1f;

        public Start(LivingEntity shooter, ItemStack stack, LogicalSide side, boolean predicted, boolean empty) {
            super(shooter, stack, side, predicted);
            this.empty = empty;
        }

        public boolean empty() {
            return empty;
        }

        public float speedMultiplier() {
            return speedMultiplier;
        }

        /** Clamped to at least 0.1. */
        public void setSpeedMultiplier(float multiplier) {
            this.speedMultiplier = Math.max(0.1f, multiplier);
        }
    }

    /** Rounds about to be fed, server-side. Cancelable; the count never goes below zero. */
    public static class Feed extends GunReloadEvent implements ICancellableEvent {
        /**
         * Listeners may change this; setRounds stores negative values as 0, so -3 becomes 0.
         */
        private int rounds;

        public Feed(LivingEntity shooter, ItemStack stack, int rounds) {
            // Always server side and never predicted, unlike Start, which takes both from the
            // caller.
            super(shooter, stack, LogicalSide.SERVER, false);
            this.rounds = rounds;
        }

        public int rounds() {
            return rounds;
        }

        public void setRounds(int rounds) {
            this.rounds = Math.max(0, rounds);
        }
    }

    /** The reload finished or stopped, server-side. */
    public static class End extends GunReloadEvent {
        private final Reason reason;

        public End(LivingEntity shooter, ItemStack stack, Reason reason) {
            super(shooter, stack, LogicalSide.SERVER, false);
            this.reason = reason;
        }

        public Reason reason() {
            return reason;
        }
    }

    /**
     * Why an End fired. End is not cancelable, so listeners can only observe the outcome.
     */
    public enum Reason {
        COMPLETED,
        CANCELLED,
        SWITCHED,
        NO_AMMO,
        SHOT
    }
}
