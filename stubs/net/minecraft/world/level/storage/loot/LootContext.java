// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext (plain, only what the mods call).
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** What a loot table is rolled in: the random source and the table's id. */
public class LootContext {
    private final RandomSource random;
    private final Identifier queriedLootTableId;

    /**
     * The level is not kept in this stub; the real context holds it, with its parameters, for
     * conditions and functions to read.
     */
    public LootContext(ServerLevel level, RandomSource random, Identifier queriedLootTableId) {
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public RandomSource getRandom() { return random; }
    public Identifier getQueriedLootTableId() { return queriedLootTableId; }
}
