// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (plain: a dropped stack lying in the world).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack dropped into the world. */
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        // No random initial motion here, unlike Minecraft's ItemEntity.
        setPos(x, y, z);
        setSize(0.25f, 0.25f);
    }

    public ItemStack getItem() { return item; }
}
