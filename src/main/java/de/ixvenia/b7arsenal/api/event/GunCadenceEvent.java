/*
 * Lets listeners rewrite a gun's fire interval and burst interval, both in milliseconds, through
 * setters that floor values at one.
 */
package de.ixvenia.b7arsenal.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.LogicalSide;

/** Fire cadence override; intervals are clamped to at least 1 ms. */
public class GunCadenceEvent extends GunEvent {
    private float intervalMs;
    private float burstIntervalMs;

    public GunCadenceEvent(LivingEntity shooter, ItemStack gun, LogicalSide side,
                           float intervalMs, float burstIntervalMs) {
        super(shooter, gun, side, false);
        this.intervalMs = intervalMs;
        // The constructor stores both intervals as given; only the setters apply the floor, so
        // setIntervalMs(0.4f) stores 1 while a 0.4 passed here stays 0.4.
        this.burstIntervalMs = burstIntervalMs;
    }

    public float intervalMs() { return intervalMs; }
    public void setIntervalMs(float ms) { this.intervalMs = Math.max(1, ms); }
    public float burstIntervalMs() { return burstIntervalMs; }
    public void setBurstIntervalMs(float ms) { this.burstIntervalMs = Math.max(1, ms); }
}
