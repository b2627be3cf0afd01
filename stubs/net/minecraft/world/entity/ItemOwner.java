// Stand-in for Minecraft's net.minecraft.world.entity.ItemOwner (plain, only what the mods call).
package net.minecraft.world.entity;

import org.jspecify.annotations.Nullable;

/** Whatever holds or shows an item being drawn. */
public interface ItemOwner {
    @Nullable LivingEntity asLivingEntity();
}
