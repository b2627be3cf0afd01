package de.ixvenia.b7arsenal.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/**
 * The trigger was pulled. Cancelable.
 */
public class GunTriggerEvent extends GunEvent implements ICancellableEvent {
    /**
     * Cancelable on either logical side; side and predicted flag go to GunEvent unchanged.
     */
    public GunTriggerEvent(LivingEntity shooter, ItemStack stack, LogicalSide side, boolean predicted) {
        super(shooter, stack, side, predicted);
    }
}
