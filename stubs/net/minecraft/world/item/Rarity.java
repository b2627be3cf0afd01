// Stand-in for Minecraft's net.minecraft.world.item.Rarity (plain, only what the mods call).
package net.minecraft.world.item;

/** How rare an item is (the name colour in its tooltip). */
public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
