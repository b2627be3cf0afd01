/*
 * Exposes one pellet's launch parameters for rewriting: its index and count within the shot,
 * origin, direction and ballistic numbers. Identity fields stay final, the ballistics are public
 * fields, and the direction goes through a setter.
 */
package de.ixvenia.b7arsenal.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/**
 * Fired (server) once per pellet with the projectile fields mutable. {@link #setDirection} normalizes
 * the given vector. Cancellable.
 */
public class GunProjectileEvent extends GunEvent implements ICancellableEvent {
    private final long shotSequence;
    private final int pelletIndex;
    private final int pelletCount;
    private final Vec3 origin;
    /**
     * Not final, but only writable through setDirection, which keeps later writes at unit length.
     */
    private Vec3 direction;

    public float baseDamage;
    public float speed;
    public float gravity;
    public float headshotMultiplier;
    public float armorPenetration;
    public float knockback;
    /**
     * Public and unclamped like the floats above; a whole-number count with no lower bound
     * enforced.
     */
    public int pierce;

    public GunProjectileEvent(LivingEntity shooter, ItemStack gun, long shotSequence,
                              int pelletIndex, int pelletCount, Vec3 origin, Vec3 direction,
                              float baseDamage, float speed, float gravity,
                              float headshotMultiplier, float armorPenetration,
                              float knockback, int pierce) {
        // Always server side and never predicted, whatever the caller passes.
        super(shooter, gun, LogicalSide.SERVER, false);
        this.shotSequence = shotSequence;
        this.pelletIndex = pelletIndex;
        this.pelletCount = pelletCount;
        this.origin = origin;
        // The constructor keeps direction as passed, without normalizing; only setDirection
        // normalizes, so setDirection(new Vec3(0, 3, 4)) stores (0, 0.6, 0.8).
        this.direction = direction;
        this.baseDamage = baseDamage;
        this.speed = speed;
        this.gravity = gravity;
        this.headshotMultiplier = headshotMultiplier;
        this.armorPenetration = armorPenetration;
        this.knockback = knockback;
        this.pierce = pierce;
    }

    public long shotSequence() { return shotSequence; }
    public int pelletIndex() { return pelletIndex; }
    public int pelletCount() { return pelletCount; }
    public Vec3 origin() { return origin; }
    public Vec3 direction() { return direction; }
    public void setDirection(Vec3 direction) { this.direction = direction.normalize(); }
}
