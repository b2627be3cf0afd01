// Stand-in for Minecraft's net.minecraft.world.item.Items (only the items the mods and their data name).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

/** Vanilla items (registered by BuiltInRegistries): air and the materials the bench recipes name. */
public final class Items {
    public static final Map<String, Item> VANILLA = new LinkedHashMap<>();

    public static final Item AIR = add("air");

    static {
        for (String id : new String[]{"iron_ingot", "copper_ingot", "gunpowder", "redstone", "glass_pane", "oak_planks", "leather"}) add(id);
    }

    private Items() {}

    private static Item add(String id) {
        Item item = new Item(new Item.Properties());
        VANILLA.put(id, item);
        return item;
    }
}
