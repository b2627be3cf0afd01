/*
 * Drives the refit, workbench and config screens through the same input path a player uses. Each
 * test reads what the open screen drew in the last frame and moves the cursor onto a drawn label.
 * It then taps the attack key, and checks both the packets sent and the resulting server-side
 * state. The helpers are chained: texts() is derived from screen(), and point() picks the label it
 * aims at from that same drawn list. Each test starts empty-handed and marked. Afterwards the open
 * menu is closed and the inventory cleared, so no screen or item carries over into the next test.
 */
package de.ixvenia.b7arsenal.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.client.input.B7Keys;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.net.ClientCaches;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.net.RefitC2S;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.registry.B7Blocks;
import de.ixvenia.b7arsenal.server.Play;
import de.ixvenia.dtcblood.config.BloodClientConfig;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Client;
import standin.Host;

/** The refit, workbench and config screens, opened as the game opens them and clicked where they were drawn. */
class ScreensTest {
    private final Host host = Host.get();
    private final Client client = host.client();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerPlayer player = host.player();

    @BeforeEach
    void emptyHanded() {
        Play.emptyHanded();
        Play.mark();
    }

    @AfterEach
    void closeScreens() {
        // Closing the server's container first, then clearing the inventory and ticking once,
        // leaves the next test with the player's own inventory menu and nothing in the slots.
        player.closeContainer();
        Play.clearInventory();
        host.tick(1);
    }

    @Test
    void refitScreenInstallsAScopeByClickAndRemovesIt() {
        host.command("/b7arsenal give b7_arsenal:kessler_kp9 1 true");
        // The sight goes into inventory slot 5 on purpose, because the install packet asserted
        // below carries that slot index.
        player.getInventory().setItem(5, new ItemStack(item(B7.id("sight_rook_dot"))));
        host.tick(20);
        // The refit key opens the screen for the held gun. The same key is tapped again at the end
        // to close it.
        tap(B7Keys.REFIT);
        assertInstanceOf(RefitScreen.class, mc.gui.screen());
        // Every slot the held gun defines must be labelled on screen by its translated name.
        for (AttachmentSlot slot : Defs.gun(player.getMainHandItem()).slots) {
            assertTrue(texts().contains(Component.translatable(slot.translationKey()).getString()), slot + " " + texts());
        }

        // hovering the candidate previews its stats, changed values coloured
        point("Rook Dot Sight");
        host.tick(1);
        // Hovering over the candidate alone must colour at least one drawn element in one of these
        // two colours, which mark changed stats.
        assertTrue(screen().stream().anyMatch(d -> d.color() == 0xFF8FCB6A || d.color() == 0xFFE0604A));
        // The sound count is saved before installing, so the sublist checked later holds exactly
        // the install and remove sounds.
        int sounds = host.level().sounds.size();
        tap(mc.options.keyAttack);
        // The install request names the scope slot and the inventory slot 5 the sight came from.
        assertEquals(List.of(new RefitC2S(AttachmentSlot.SCOPE, 5)), Play.sent(RefitC2S.class));
        assertTrue(texts().contains("Slots: 1 / 1"), texts().toString());
        // the slot row shows it (the candidate column no longer lists it)
        assertTrue(player.getInventory().getItem(5).isEmpty());
        assertTrue(screen().stream().anyMatch(d -> d.item().is(item(B7.id("sight_rook_dot")))));

        point("Remove");
        tap(mc.options.keyAttack);
        // For a removal the slot index is -1, and the request is the last one sent.
        assertEquals(new RefitC2S(AttachmentSlot.SCOPE, -1), Play.sent(RefitC2S.class).getLast());
        assertTrue(GunStacks.attachments(player.getMainHandItem()).isEmpty());
        // Across the 36 main inventory slots the sight must come back exactly once, so removal
        // neither loses nor duplicates it.
        assertEquals(1, IntStream.range(0, 36).filter(i -> player.getInventory().getItem(i).is(item(B7.id("sight_rook_dot")))).count());
        assertEquals(List.of("b7_arsenal:attachment_install", "b7_arsenal:attachment_remove"), host.level().sounds
                .subList(sounds, host.level().sounds.size()).stream().map(s -> s.sound().location().toString()).toList());
        assertTrue(texts().contains("Slots: 0 / 1"), texts().toString());
        tap(B7Keys.REFIT);
        // A second tap of the refit key closes the screen.
        assertNull(mc.gui.screen());
    }

    @Test
    void workbenchScreenListsTheGunRecipesShowsLocksAndCrafts() {
        Identifier kp9 = B7.id("gun/kessler_kp9");
        // The learned knowledge is needed for at least part of the gun list to unlock.
        Knowledge.learn(player, "kimme_und_korn", 1);
        // The twelve iron and three copper ingots are the materials for three guns, as the comment
        // below spells out.
        player.getInventory().add(new ItemStack(item(Identifier.withDefaultNamespace("iron_ingot")), 12));
        player.getInventory().add(new ItemStack(item(Identifier.withDefaultNamespace("copper_ingot")), 3));
        // Placed one block above the floor, so the bench stands on it.
        BlockPos bench = new BlockPos(2, Host.FLOOR_Y + 1, 0);
        host.level().setBlockAndUpdate(bench, B7Blocks.bench(BenchType.GUN).get().defaultBlockState());
        host.useBlock(bench);
        host.tick(1);
        assertInstanceOf(WorkbenchScreen.class, mc.gui.screen());
        // The first nine gun recipes' result names must all be listed on screen.
        assertTrue(texts().containsAll(Defs.recipes("gun").stream().limit(9).map(r -> r.resultStack().getHoverName().getString()).toList()),
                texts().toString());
        // the first recipe, selected, is locked: the detail panel gives the reason
        Component reason = ClientCaches.benchLocks().get(Defs.recipes("gun").getFirst().id);
        assertTrue(String.join(" ", texts()).contains(reason.getString()), texts().toString());

        // This selects the pistol category first, so that the gun's label is drawn and can be
        // clicked.
        point("Pistols");
        tap(mc.options.keyAttack);
        point("Kessler KP9");
        tap(mc.options.keyAttack);
        // materials for three: + makes it two, Craft crafts them, Craft all the one left
        point("+");
        tap(mc.options.keyAttack);
        point("Craft");
        tap(mc.options.keyAttack);
        point("Craft all");
        tap(mc.options.keyAttack);
        // The quantity button turns one craft into a request for two, and Craft all then asks for
        // the single one the materials still cover, so two packets in this order.
        assertEquals(List.of(new CraftC2S(kp9, 2), new CraftC2S(kp9, 1)), Play.sent(CraftC2S.class));
        Item gun = item(B7.id("kessler_kp9"));
        // This counts on the client player's inventory, so the crafted guns must have reached the
        // client.
        assertEquals(3, IntStream.range(0, 36).filter(i -> mc.player.getInventory().getItem(i).is(gun)).count());
        // closing the screen (Escape) closes the server's menu
        mc.gui.screen().onClose();
        // Escape goes through onClose, and the server must then be back on the player's inventory
        // menu.
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void theModListOpensTheConfigScreensWithTheirValues() {
        assertTrue(client.openConfigScreen(host.mod("b7_arsenal")));
        host.tick(1);
        // Each config screen lists an entry as two spaces, the key, " = " and the current value.
        assertTrue(texts().contains("  combat.damageMultiplier = " + B7Config.SERVER.damageMultiplier.get()), texts().toString());
        assertTrue(texts().contains("  input.holdToAim = " + B7Config.CLIENT.holdToAim.get()), texts().toString());
        assertTrue(client.openConfigScreen(host.mod("b7_blood")));
        host.tick(1);
        assertTrue(texts().contains("  general.intensity = " + BloodClientConfig.INTENSITY.get()), texts().toString());
        mc.gui.screen().onClose();
        // Opening the second mod's config stacked a second screen, so two closes are needed before
        // no screen is left.
        mc.gui.screen().onClose();
        assertNull(mc.gui.screen());
    }

    private void tap(KeyMapping key) {
        // The key is held down for one tick and then released, so a tap counts as one press.
        client.press(key);
        host.tick(1);
        client.release(key);
    }

    /** What the open screen drew in the last frame. */
    private List<Drawn> screen() { return client.gui().drawn().stream().filter(d -> d.layer() == null).toList(); }

    /**
     * Only drawn entries that carry text, in draw order.
     */
    private List<String> texts() { return screen().stream().filter(d -> d.text() != null).map(Drawn::text).toList(); }

    /** The cursor onto the middle of the first text drawn as this. */
    private void point(String text) {
        // When several entries share the same text, the first drawn one wins; if the label is
        // missing, the error lists every text on screen.
        Drawn d = screen().stream().filter(t -> text.equals(t.text())).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + texts()));
        // The cursor goes to the horizontal middle of the label, one pixel below its top edge, so
        // the click lands inside the label.
        client.mouseAt((d.x1() + d.x2()) / 2, d.y1() + 1);
    }

    /**
     * Looks up a registered item by id.
     */
    private static Item item(Identifier id) { return BuiltInRegistries.ITEM.getValue(id); }
}
