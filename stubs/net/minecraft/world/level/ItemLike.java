// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (plain, only what the mods call).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that names an item (an item, a block, a deferred item). */
public interface ItemLike {
    Item asItem();
}
