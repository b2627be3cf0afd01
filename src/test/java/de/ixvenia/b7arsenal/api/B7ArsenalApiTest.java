/*
 * Exercises B7ArsenalApi against a running game: lookups on stacks and ids, per-player stats and
 * shooter state, providers registered from outside, and cancelling of the fire event. All tests
 * share one host and player. The inventory is cleared after each test, and every listener or
 * provider a test adds is switched off or unregistered in a finally block.
 */
package de.ixvenia.b7arsenal.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.event.GunFireEvent;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.server.GunActions;
import de.ixvenia.b7arsenal.server.Play;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The public API answers from the live registries and definitions; providers and events reach the game. */
class B7ArsenalApiTest {
    /**
     * Runs after every test, so a gun left in hand does not carry into the next one.
     */
    @AfterEach
    void emptyInventory() { Play.clearInventory(); }

    @Test
    void answersFromTheLiveRegistriesAndDefinitions() {
        ServerPlayer player = Host.get().player();
        ItemStack gun = B7ArsenalApi.displayStack(B7.id("kessler_kp9"));
        assertTrue(B7ArsenalApi.isGun(gun));
        assertFalse(B7ArsenalApi.isGun(B7ArsenalApi.displayStack(B7.id("ammo_9mm"))));
        assertTrue(B7ArsenalApi.isAmmo(B7ArsenalApi.displayStack(B7.id("ammo_9mm"))));
        assertTrue(B7ArsenalApi.isAttachment(B7ArsenalApi.displayStack(B7.id("scope_kestrel_prism"))));
        // An unknown id yields the shared EMPTY instance, checked by identity.
        assertSame(ItemStack.EMPTY, B7ArsenalApi.displayStack(B7.id("nope")));
        GunDef def = B7ArsenalApi.gun(gun).orElseThrow();
        // Looking up by stack and by id returns the very same definition object.
        assertSame(def, B7ArsenalApi.gun(B7.id("kessler_kp9")).orElseThrow());
        // The display stack reports 15 rounds of ammo, equal to the stats capacity checked below.
        assertEquals(15, B7ArsenalApi.state(gun).ammo());
        assertSame(GunAttachments.NONE, B7ArsenalApi.attachments(gun));
        assertEquals(15, B7ArsenalApi.stats(gun, player).orElseThrow().capacity);
        assertEquals(ShooterState.ReloadPhase.NONE, B7ArsenalApi.shooter(player).orElseThrow().reloadPhase());
    }

    /** Another mod's providers (here in the JVM where the DTC mods are loaded and register theirs too). */
    @Test
    @Tag("other-mods")
    void providersAnotherModRegistersAreAsked() {
        ServerPlayer player = Host.get().player();
        ItemStack gun = B7ArsenalApi.displayStack(B7.id("kessler_kp9"));
        // The series name belongs to no definition here, so it starts locked.
        GunDef.Knowledge otherSchool = new GunDef.Knowledge("othermod_school", 3);
        assertFalse(Knowledge.unlocked(player, otherSchool));
        // Each provider reads this flag, so clearing it in finally switches them off without
        // unregistering them.
        AtomicBoolean on = new AtomicBoolean(true);
        B7ArsenalApi.registerQualityResolver(stack -> on.get() ? 6 : 0, 100);
        B7ArsenalApi.registerSkillRankProvider((p, skill) -> on.get() ? 9 : 0);
        // It answers only for othermod_school, and returns null for every other series and once it
        // is switched off.
        B7ArsenalApi.registerKnowledgeProvider((p, series, level) -> on.get() && series.equals("othermod_school") ? Boolean.TRUE : null);
        try {
            assertEquals(6, B7ArsenalApi.quality(gun));
            assertEquals(9, B7ArsenalApi.stats(gun, player).orElseThrow().familyRank);
            assertTrue(Knowledge.unlocked(player, otherSchool));
        } finally {
            on.set(false);
        }
    }

    @Test
    void aCancellingFirePreListenerStopsTheShot() {
        Host host = Host.get();
        Inventory inv = host.player().getInventory();
        inv.setItem(inv.getSelectedSlot(), B7ArsenalApi.displayStack(B7.id("kessler_kp9")));
        ItemStack gun = inv.getSelectedItem();
        host.tick(20);
        List<GunFireEvent.Post> fired = new ArrayList<>();
        Consumer<GunFireEvent.Post> post = fired::add;
        Consumer<GunFireEvent.Pre> veto = pre -> pre.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(GunFireEvent.Post.class, post);
        try {
            Play.shoot(0f, 0f, 0);
            assertEquals(1, fired.size());
            assertEquals(15, B7ArsenalApi.state(gun).totalRounds());
            // The veto is added only after the first shot, so that shot takes the uncancelled path
            // and produces one Post event.
            NeoForge.EVENT_BUS.addListener(GunFireEvent.Pre.class, veto);
            host.tick(5);
            Play.mark();
            Play.shoot(0f, 0f, 0);
            assertEquals(1, fired.size());
            // The total is unchanged from the first check, so the vetoed shot used no rounds.
            assertEquals(15, B7ArsenalApi.state(gun).totalRounds());
            GunActionS2C denied = Play.received(GunActionS2C.class).getLast();
            // Both fields are compared as one list, so a failure shows them together.
            assertEquals(List.of(GunActionS2C.DENIED, GunActions.DENY_EVENT), List.of(denied.action(), denied.value()));
        } finally {
            // Both are unregistered even when an assertion fails, so the veto cannot cancel shots
            // in later tests.
            NeoForge.EVENT_BUS.unregister(post);
            NeoForge.EVENT_BUS.unregister(veto);
        }
    }
}
