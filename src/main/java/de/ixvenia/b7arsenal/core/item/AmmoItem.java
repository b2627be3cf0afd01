package de.ixvenia.b7arsenal.core.item;

import net.minecraft.world.item.Item;

/**
 * A plain ammo item; guns reference it by registry id in their {@code GunDef}.
 */
public class AmmoItem extends Item {
    /**
     * Adds nothing to Item, so an ammo stack carries no state of its own.
     */
    public AmmoItem(Properties properties) {
        super(properties);
    }
}
