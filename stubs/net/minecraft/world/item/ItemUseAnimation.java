// Stand-in for Minecraft's net.minecraft.world.item.ItemUseAnimation (plain, only what the mods call).
package net.minecraft.world.item;

/** The arm animation while an item is used. */
public enum ItemUseAnimation { NONE }
