// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunction (plain, only what the mods use).
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Changes a stack a loot table produced. */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    MapCodec<? extends LootItemFunction> codec();
}
