// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider (plain, only what the mods call).
package net.minecraft.world.level.storage.loot.providers.number.ints;

import net.minecraft.world.level.storage.loot.LootContext;

/** A whole number worked out in a loot context. */
@FunctionalInterface
public interface ContextIntProvider {
    int getInt(LootContext context);
}
