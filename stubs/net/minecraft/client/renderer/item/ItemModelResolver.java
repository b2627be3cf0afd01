// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver (plain: passed through to item models).
package net.minecraft.client.renderer.item;

/** Finds the model of an item stack. */
public class ItemModelResolver { }
