/*
 * Checks loot in two ways. The first rolls real tables through the host with
 * ServerGameplayConfig's gun and ammo chances pinned to 1 and 0. The second decodes an inline
 * table whose b7_arsenal functions shape the gun it yields. The config is a shared singleton, so
 * restoreChances writes the chances back after every test and later tests roll with the same
 * values.
 */
package de.ixvenia.b7arsenal.server.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.server.ServerGameplayConfig;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Loot: the standalone modifier adds to chest rolls through NeoForge's global list; the loot functions read from JSON. */
class LootTest {
    private final Host host = Host.get();
    private final ServerGameplayConfig config = ServerGameplayConfig.INSTANCE;

    @AfterEach
    void restoreChances() {
        // JUnit runs AfterEach even after a failed assertion, so both chances always return to
        // 0.10 and 0.30.
        config.lootGunChance.set(0.10);
        config.lootAmmoChance.set(0.30);
    }

    @Test
    void chestRollGainsAGunAtChanceOne() {
        // Chance 1 forces the gun roll and chance 0 blocks the ammo roll, so the single added
        // stack must be a gun.
        config.lootGunChance.set(1.0);
        config.lootAmmoChance.set(0.0);
        List<ItemStack> loot = host.rollLoot(Identifier.withDefaultNamespace("chests/simple_dungeon"));
        assertEquals(1, loot.size());
        assertNotNull(Defs.gun(loot.getFirst()));
        // only the chest tables the modifier names: a block's table is left alone
        assertEquals(List.of(B7.id("gun_workbench")), host.rollLoot(B7.id("blocks/gun_workbench")).stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem())).toList());
    }

    @Test
    void lootTableFunctionsSetGunStateAndQuality() {
        LootTable table = LootTable.CODEC.decode(JsonParser.parseString("""
                {"pools": [{"rolls": 1, "entries": [{"type": "minecraft:item", "name": "b7_arsenal:kessler_kp9", "functions": [
                  {"function": "b7_arsenal:set_gun_state", "full": true, "attachments": {"scope": "b7_arsenal:sight_rook_dot", "muzzle": "b7_arsenal:not_allowed"}},
                  {"function": "b7_arsenal:set_quality", "quality": {"min": 9, "max": 9}}]}]}]}""")).getOrThrow();
        // A fixed seed keeps the roll repeatable; the pool has one entry, so the first stack is
        // the gun.
        List<ItemStack> loot = table.getRandomItems(new LootContext(host.level(), RandomSource.create(1), B7.id("test")));
        ItemStack gun = loot.getFirst();
        // Only the scope survives; the muzzle entry naming not_allowed leaves that slot empty.
        assertEquals(Map.of(AttachmentSlot.SCOPE, B7.id("sight_rook_dot")), GunStacks.attachments(gun).slots());
        // With full set to true the magazine holds 15 rounds and a round is chambered.
        assertEquals(15, GunStacks.state(gun).ammo());
        // The set_quality range asks for 9, above the top quality, so the gun ends at 6.
        assertEquals(6, Quality.of(gun), "clamped to 1..6");
        assertTrue(GunStacks.state(gun).chambered());
    }
}
