/*
 * Drives a gun workbench through the server. Each test starts with an emptied inventory and
 * overlay, no manual knowledge, a newly placed gun bench and an opened menu. The assertions read
 * Play.received after Play.mark, so they see only the messages that followed the mark. Crafts go
 * through host.sendToServer with CraftC2S, and the checks read inventory counts, the overlay lines
 * shown to the player and the BenchLocksS2C messages. The host and player are shared between
 * tests, so close shuts the container and empties the inventory again.
 */
package de.ixvenia.b7arsenal.server.bench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.data.BenchRecipe;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.WeaponQualityMaterials;
import de.ixvenia.b7arsenal.core.menu.WorkbenchMenu;
import de.ixvenia.b7arsenal.core.net.BenchLocksS2C;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.progression.ManualKnowledge;
import de.ixvenia.b7arsenal.core.registry.B7AttachmentTypes;
import de.ixvenia.b7arsenal.core.registry.B7Blocks;
import de.ixvenia.b7arsenal.server.Play;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Network;

/** Workbench: using the block opens the menu on both sides with the locks; CraftC2S crafts from the inventory. */
class WorkbenchTest {
    /**
     * One block above Host.FLOOR_Y, so the bench stands on the host's floor.
     */
    private static final BlockPos BENCH = new BlockPos(2, Host.FLOOR_Y + 1, 0);
    /** Kessler KP9: 4 × #c:ingots/iron and 1 copper ingot, knowledge kimme_und_korn 1. */
    private static final Identifier KP9 = B7.id("gun/kessler_kp9");
    private final Host host = Host.get();
    private final ServerPlayer player = host.player();

    @BeforeEach
    void openGunBench() {
        Play.clearInventory();
        player.overlay.clear();
        // Resets learned knowledge so every test starts with the KP9 recipe locked.
        player.setData(B7AttachmentTypes.MANUAL_KNOWLEDGE.get(), ManualKnowledge.EMPTY);
        host.level().setBlockAndUpdate(BENCH, B7Blocks.bench(BenchType.GUN).get().defaultBlockState());
        // Marked after the block is placed and before it is used, so the opening's OpenScreen and
        // lock messages are the first ones received.
        Play.mark();
        assertEquals(InteractionResult.SUCCESS, host.useBlock(BENCH));
    }

    @AfterEach
    void close() {
        // Closing first drops the menu, so the next test's use opens a new one.
        player.closeContainer();
        Play.clearInventory();
    }

    @Test
    void usingTheBlockOpensTheMenuOnBothSidesAndSendsTheLocks() {
        assertEquals(BenchType.GUN, assertInstanceOf(WorkbenchMenu.class, player.containerMenu).type());
        Network.OpenScreen open = Play.received(Network.OpenScreen.class).getFirst();
        assertEquals(BenchType.GUN, assertInstanceOf(WorkbenchMenu.class, open.clientMenu()).type());
        assertEquals("Gun Workbench", open.title().getString());
        // nothing learned yet: the KP9 recipe is locked by its knowledge
        assertTrue(Play.received(BenchLocksS2C.class).getFirst().locked().containsKey(KP9));
    }

    @Test
    void craftNeedsKnowledgeAndMaterialsAndTakesThem() {
        give("iron_ingot", 4);
        give("copper_ingot", 1);
        host.sendToServer(new CraftC2S(KP9, 1));
        // One lock message came when the menu opened and one more from the refused craft; iron
        // staying at 4 shows nothing was taken.
        assertEquals(2, Play.received(BenchLocksS2C.class).size(), "a locked craft resends the locks");
        assertEquals(4, Play.count(item("iron_ingot")));

        Knowledge.learn(player, "kimme_und_korn", 1);
        host.sendToServer(new CraftC2S(KP9, 1));
        // With the knowledge learned the same request succeeds and consumes all four iron and the
        // one copper.
        assertEquals(1, Play.count(BuiltInRegistries.ITEM.getValue(B7.id("kessler_kp9"))));
        assertEquals(0, Play.count(item("iron_ingot")) + Play.count(item("copper_ingot")));

        host.sendToServer(new CraftC2S(KP9, 1));
        // The overlay is cleared only in setup, so it holds the knowledge refusal from the first
        // request and the materials refusal from this one, in that order.
        assertEquals(List.of("Requires Iron Sights level 1.", "Missing materials."), player.overlay.stream().map(c -> c.getString()).toList());
        assertEquals(1, Play.count(BuiltInRegistries.ITEM.getValue(B7.id("kessler_kp9"))));
    }

    @Test
    void craftRules() {
        Knowledge.learn(player, "kimme_und_korn", 1);
        give("iron_ingot", 9);
        give("copper_ingot", 3);
        give("gunpowder", 1);
        // another bench's recipe is ignored at this bench
        host.sendToServer(new CraftC2S(B7.id("ammo/ammo_9mm"), 1));
        // Copper still at 3 shows the ammo request was dropped without consuming anything.
        assertEquals(3, Play.count(item("copper_ingot")));
        // five asked, materials for two: two are made and no refusal is shown
        host.sendToServer(new CraftC2S(KP9, 5));
        // Worked: 9 iron at 4 per gun allows 2, and 3 copper would allow 3, so 2 guns are made,
        // leaving 1 iron and 1 copper.
        assertEquals(2, Play.count(BuiltInRegistries.ITEM.getValue(B7.id("kessler_kp9"))));
        assertEquals(1, Play.count(item("iron_ingot")));
        assertEquals(List.of(), player.overlay);
        // a higher crafted quality costs iron per step (5 for a level-1 gun) and mechanical parts
        BenchRecipe recipe = Defs.recipe(KP9);
        // Quality 1 to 3 is two steps, so iron is 4 base + 2 × 5 = 14; copper stays at 1 and two
        // mechanical parts are added.
        assertEquals("[#c:ingots/iron x14, minecraft:copper_ingot x1, b7_survival:mechanical_parts x2]",
                WeaponQualityMaterials.required(recipe, Defs.gun(recipe.result), 3)
                        .stream().map(m -> m.describe() + " x" + m.count()).toList().toString());
    }

    /**
     * Looks up a vanilla item by its path in the minecraft namespace.
     */
    private static Item item(String vanilla) { return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(vanilla)); }

    private void give(String vanilla, int count) { player.getInventory().add(new ItemStack(item(vanilla), count)); }
}
