// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (plain: which tables exist and their type; no loot is rolled from them).
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record LootTable(Identifier type) {
    public static final Codec<LootTable> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.optionalFieldOf("type", Identifier.withDefaultNamespace("generic")).forGetter(LootTable::type)
    ).apply(i, LootTable::new));
}
