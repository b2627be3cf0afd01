// Stand-in for Minecraft's net.minecraft.world.item.Items (only the items the mods name).
package net.minecraft.world.item;

/** Vanilla items (registered by BuiltInRegistries). */
public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {}
}
