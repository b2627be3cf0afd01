// Stand-in for NeoForge's net.neoforged.neoforge.common.loot.IGlobalLootModifier (plain, only what the mods use).
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Changes the drops of every loot table it applies to. */
public interface IGlobalLootModifier {
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generated, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
