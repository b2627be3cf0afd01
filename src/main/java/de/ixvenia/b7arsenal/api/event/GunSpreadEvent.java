/*
 * Carries the spread of one shot through the event bus. The constructor copies the base value into
 * the mutable spread, and listeners can read the stance and that base and then replace the spread
 * through setSpreadDeg.
 */
package de.ixvenia.b7arsenal.api.event;

import de.ixvenia.b7arsenal.api.ShooterState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.LogicalSide;

/**
 * Spread of a shot, in degrees. Starts at the base value; never set below zero.
 */
public class GunSpreadEvent extends GunEvent {
    private final ShooterState.Stance stance;
    private final float baseDeg;
    private float spreadDeg;

    public GunSpreadEvent(LivingEntity shooter, ItemStack stack, LogicalSide side,
                          ShooterState.Stance stance, float baseDeg) {
        // Never predicted.
        super(shooter, stack, side, false);
        this.stance = stance;
        this.baseDeg = baseDeg;
        // The spread starts equal to the base, so spreadDeg() returns baseDeg() unless a listener
        // changes it.
        this.spreadDeg = baseDeg;
    }

    public ShooterState.Stance stance() {
        return stance;
    }

    public float baseDeg() {
        return baseDeg;
    }

    public float spreadDeg() {
        return spreadDeg;
    }

    public void setSpreadDeg(float degrees) {
        // Negative input is clamped to zero (for example, -2.5 becomes 0), and there is no upper
        // bound.
        this.spreadDeg = Math.max(0f, degrees);
    }
}
