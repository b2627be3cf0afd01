// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (plain, only what the mods call).
package net.minecraft.world.item;

/** Where an item is being drawn. */
public enum ItemDisplayContext {
    GUI, THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIXED, ON_SHELF
}
