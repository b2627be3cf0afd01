/*
 * Abstract base holding the context every gun event shares: the acting entity, the gun stack, the
 * logical side and a prediction flag, all fixed at construction. Subclasses add their own tunable
 * fields on top of it.
 */
package de.ixvenia.b7arsenal.api.event;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.LogicalSide;

/** Base for the gun events: the shared shooter/gun/side context. */
public abstract class GunEvent extends Event {
    private final LivingEntity shooter;
    private final ItemStack gun;
    private final LogicalSide side;
    private final boolean predicted;

    protected GunEvent(LivingEntity shooter, ItemStack gun, LogicalSide side, boolean predicted) {
        this.shooter = shooter;
        this.gun = gun;
        this.side = side;
        this.predicted = predicted;
    }

    public LivingEntity shooter() { return shooter; }
    public ItemStack gun() { return gun; }
    /**
     * Looked up in the item registry on every call from the stack's item, not stored as a field.
     */
    public Identifier gunId() { return BuiltInRegistries.ITEM.getKey(gun.getItem()); }
    /** The side this event runs on. */
    public LogicalSide side() { return side; }
    /** True for client prediction. */
    public boolean predicted() { return predicted; }

}
