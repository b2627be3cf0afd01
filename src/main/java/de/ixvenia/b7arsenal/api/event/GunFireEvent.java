/*
 * Defines the pair of events around one shot, both adding a shot sequence number to GunEvent's
 * context. Pre holds a pellet count that listeners can change, never below one through the setter,
 * and a deny path that records a message and cancels in one call. Post carries fixed figures for
 * the shot: pellets, ammo consumed, ammo left and bullet ids.
 */
package de.ixvenia.b7arsenal.api.event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

import org.jspecify.annotations.Nullable;

/**
 * Fired around a shot.
 *
 * <p>{@link Pre} is cancellable, optionally carrying a {@link Pre#denyMessage() deny message}, and its
 * pellet count is mutable.
 * <p>{@link Post} is informational.
 */
public abstract class GunFireEvent extends GunEvent {
    /**
     * Same name as the sequence field in BulletInfo and GunProjectileEvent; here it is final and
     * only readable.
     */
    private final long shotSequence;

    protected GunFireEvent(LivingEntity shooter, ItemStack gun, LogicalSide side, boolean predicted, long shotSequence) {
        super(shooter, gun, side, predicted);
        this.shotSequence = shotSequence;
    }

    public long shotSequence() { return shotSequence; }

    /** Before the shot. Cancellable. */
    public static class Pre extends GunFireEvent implements ICancellableEvent {
        private int pellets;
        private @Nullable Component denyMessage;

        public Pre(LivingEntity shooter, ItemStack gun, LogicalSide side, boolean predicted, long shotSequence, int pellets) {
            super(shooter, gun, side, predicted, shotSequence);
            // Stored unclamped; only setPellets enforces the minimum of one, so a listener calling
            // setPellets(0) leaves 1.
            this.pellets = pellets;
        }

        public int pellets() { return pellets; }

        /** Change the pellet count (clamped to at least 1). */
        public void setPellets(int pellets) { this.pellets = Math.max(1, pellets); }

        /**
         * Null unless deny was called; a listener that calls setCanceled(true) directly cancels
         * without a message.
         */
        public @Nullable Component denyMessage() { return denyMessage; }

        /** Cancel the shot with {@code message}. */
        public void deny(Component message) { this.denyMessage = message; setCanceled(true); }
    }

    /** After the shot (informational). */
    public static class Post extends GunFireEvent {
        private final int pellets;
        private final int ammoConsumed;
        private final int ammoLeft;
        private final List<Long> bulletIds;

        public Post(LivingEntity shooter, ItemStack gun, LogicalSide side, boolean predicted, long shotSequence,
                    int pellets, int ammoConsumed, int ammoLeft, List<Long> bulletIds) {
            super(shooter, gun, side, predicted, shotSequence);
            this.pellets = pellets;
            this.ammoConsumed = ammoConsumed;
            this.ammoLeft = ammoLeft;
            // List.copyOf keeps an unmodifiable snapshot, so later changes to the caller's list do
            // not show here, and it throws NullPointerException for a null list or a null element.
            this.bulletIds = List.copyOf(bulletIds);
        }

        public int pellets() { return pellets; }
        public int ammoConsumed() { return ammoConsumed; }
        public int ammoLeft() { return ammoLeft; }
        public List<Long> bulletIds() { return bulletIds; }
    }
}
