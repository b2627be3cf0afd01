/*
 * Tests reload timing tick by tick against the rounds in the gun and the ammo left in the
 * inventory. Play.hold sets the gun's state and the number of spare rounds. reload() sends
 * ReloadC2S. loads() then ticks and records each change in total rounds, counting the chambered
 * round. One GunReloadEvent.Start listener is registered for the whole class. Two static fields
 * steer it, and tests set them inside try/finally so the next test sees the defaults again. At 20
 * ticks per second, a time of s seconds shows up at tick s × 20.
 */
package de.ixvenia.b7arsenal.server;

import static de.ixvenia.b7arsenal.server.Play.HOST;
import static de.ixvenia.b7arsenal.server.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.ixvenia.b7arsenal.api.ShooterState.ReloadPhase;
import de.ixvenia.b7arsenal.api.event.GunReloadEvent;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.CancelReloadC2S;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Reload (magazine, tube, clip) fed from the inventory on the gun's timing, its refusals and its cancels. */
class ReloadTest {
    /** What a GunReloadEvent.Start listener (another mod) does: the speed multiplier it sets, or refuse. */
    private static volatile float startSpeed = 1f;
    /**
     * Cancels the Start event when true. It is reset in finally so that a failed assertion cannot
     * leave later reloads refused.
     */
    private static volatile boolean refuseStart;

    @BeforeAll
    static void listen() {
        // Never unregistered. With the defaults it sets the multiplier to 1 and does not cancel,
        // which leaves the timing as shot.
        NeoForge.EVENT_BUS.addListener(GunReloadEvent.Start.class, e -> {
            e.setSpeedMultiplier(startSpeed);
            e.setCanceled(refuseStart);
        });
    }

    /**
     * The fire mode is fixed at SEMI, so states compare equal to the guns held here.
     */
    private static GunState loaded(int ammo, boolean chambered) { return new GunState(ammo, chambered, FireMode.SEMI); }

    /** Ticks one by one; each tick (from 1) at which the gun's rounds changed, with the rounds in the gun and those left in the inventory. */
    private static List<List<Integer>> loads(int ticks) {
        List<List<Integer>> out = new ArrayList<>();
        // Starts from the rounds before the first tick, so a change at tick 1 is still reported.
        int last = Play.state().totalRounds();
        for (int t = 1; t <= ticks; t++) {
            HOST.tick(1);
            int now = Play.state().totalRounds();
            if (now != last) out.add(List.of(t, now, Play.ammoLeft()));
            // Compares each tick with the previous one, so every change is listed once, at the
            // tick it happened.
            last = now;
        }
        return out;
    }

    private static void reload() { HOST.sendToServer(ReloadC2S.INSTANCE); }

    @AfterAll
    static void putAway() { Play.emptyHanded(); }

    @Test
    void aMagazineReloadTakesItsRoundsFromTheInventoryAtTheFeedTimeAndEndsAtTheTotal() {
        // empty (nothing chambered): the empty phase, feed 1.1 s of 1.8 s; one round goes on into the chamber
        Play.hold("kessler_kp9", GunState.EMPTY, 40);
        reload();
        assertEquals(List.of(List.of(1, 1800, 0)), Play.actions(PLAYER));
        // The feed at 1.1 s is tick 22. The magazine takes 15, and 40 - 15 = 25 remain.
        assertEquals(List.of(List.of(22, 15, 25)), loads(35));
        // 15 total rounds become 14 in the magazine plus one chambered.
        assertEquals(loaded(14, true), Play.state());
        assertEquals(ReloadPhase.EMPTY_FINISHING, Play.shooter().reloadPhase());
        HOST.tick(1);
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());
        assertEquals(List.of(1, 2, 3), Play.actionIds(PLAYER));

        // tactical (chambered): feed 0.9 s of 1.4 s, only the space left is taken
        Play.hold("kessler_kp9", loaded(5, true), 40);
        reload();
        // The feed at 0.9 s is tick 18. The gun takes only the 10 rounds of free space, giving 16
        // total with 40 - 10 = 30 left.
        assertEquals(List.of(List.of(18, 16, 30)), loads(27));
        HOST.tick(1);
        assertEquals(List.of(List.of(0, 1400, 0), List.of(2, 0, 16), List.of(3, 0, 16)), Play.actions(PLAYER));

        // rounds in the magazine but none chambered: empty too; fewer rounds than the space: all of them
        Play.hold("kessler_kp9", loaded(5, false), 3);
        reload();
        // All 3 go in at tick 22, since an unchambered gun takes the empty timing: 5 + 3 = 8.
        assertEquals(List.of(List.of(22, 8, 0)), loads(22));
        assertEquals(List.of(1, 2), Play.actionIds(PLAYER));
        assertTrue(PLAYER.getInventory().getItem(Play.AMMO_SLOT).isEmpty());
    }

    @Test
    void aTubeGunFeedsRoundByRoundUntilTheInventoryOrTheTubeRunsOut() {
        // empty: the empty intro (1.1 s) chambers its round at 0.75 s; loops of 0.55 s each feed one at 0.3 s
        Play.hold("ridgeway_pump87", GunState.EMPTY, 4);
        reload();
        // The intro chambers a shell at 0.75 s, which is tick 15. The intro ends at tick 22, then
        // each 11-tick loop feeds 6 ticks in: ticks 28, 39 and 50. Each feed leaves one fewer
        // shell.
        assertEquals(List.of(List.of(15, 1, 3), List.of(28, 2, 2), List.of(39, 3, 1), List.of(50, 4, 0)), loads(62));
        assertEquals(ReloadPhase.TUBE_END, Play.shooter().reloadPhase());
        HOST.tick(1);
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());
        // 4 shells end as 3 in the tube plus one chambered.
        assertEquals(loaded(3, true), Play.state());
        assertEquals(List.of(1, 2, 11, 2, 11, 2, 11, 2, 3), Play.actionIds(PLAYER));

        // chambered: the plain intro (0.45 s) feeds nothing; the loops stop once the tube (6) is full
        Play.hold("ridgeway_pump87", loaded(4, true), 10);
        reload();
        // The 9-tick intro, plus 6 ticks into the first loop, gives tick 15. The next loop feeds
        // at tick 26, reaching 6 in the tube plus the chambered round, and the loops stop there.
        assertEquals(List.of(List.of(15, 6, 9), List.of(26, 7, 8)), loads(40));
        assertEquals(List.of(0, 11, 2, 11, 2, 3), Play.actionIds(PLAYER));
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());
    }

    @Test
    void aStartListenerSlowsEveryStepAndTubeStepsFollowOnFromTheirPlannedEnd() {
        startSpeed = 0.9f;
        try {
            Play.hold("kessler_kp9", loaded(5, true), 40);
            reload();
            // 0.9 s / 0.9 = 1.0 s, which is tick 20, two ticks later than unslowed.
            assertEquals(List.of(List.of(20, 16, 30)), loads(31)); // feed 0.9 s / 0.9
            HOST.tick(1); // total 1.4 s / 0.9
            // 1.4 s / 0.9 is 1555.5 ms, reported as 1555.
            assertEquals(List.of(List.of(0, 1555, 0), List.of(2, 0, 16), List.of(3, 0, 16)), Play.actions(PLAYER));

            // intro 0.5 s, then loops of 0.611 s feeding at 0.333 s: the second loop starts at 1.111 s (seen at the
            // 1.15 s tick) and feeds at 1.444 s
            Play.hold("ridgeway_pump87", loaded(4, true), 10);
            reload();
            // The first feed, at 0.5 + 0.333 = 0.833 s, is first seen at tick 17 (0.85 s).
            assertEquals(List.of(List.of(17, 6, 9), List.of(29, 7, 8)), loads(40));
        } finally {
            startSpeed = 1f;
        }
        // Reset in finally, like startSpeed.
        refuseStart = true;
        try {
            Play.hold("kessler_kp9", loaded(5, true), 40);
            reload();
            // A refused start sends only one DENIED action with its reason, and no reload begins.
            assertEquals(List.of(List.of(13, 0, 6)), Play.actions(PLAYER));
        } finally {
            refuseStart = false;
        }
    }

    @Test
    void aClipLoadNeedsAnEmptyGunAndAWholeClipAndChambersOnlyAtItsEnd() {
        // 12 spare rounds: more than one five-round clip.
        Play.hold("brandt_r98", GunState.EMPTY, 12);
        reload();
        assertEquals(List.of(List.of(12, 2600, 5)), Play.actions(PLAYER));
        // The clip's five rounds go in at tick 40 (2.0 s), leaving 12 - 5 = 7.
        assertEquals(List.of(List.of(40, 5, 7)), loads(51));
        assertEquals(loaded(5, false), Play.state());
        // Tick 52 is 2.6 s, the end of the clip load, when one of the five rounds is chambered.
        HOST.tick(1);
        assertEquals(loaded(4, true), Play.state());
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());

        // less than a clip: a top-up, round by round through the gun's tube timing (plain intro, 0.45 s)
        Play.hold("brandt_r98", GunState.EMPTY, 3);
        reload();
        assertEquals(List.of(List.of(0, 450, 0)), Play.actions(PLAYER));
        assertEquals(ReloadPhase.TUBE_INTRO, Play.shooter().reloadPhase());
    }

    @Test
    void refusalsDenyTheOwnerWithTheirReason() {
        // No spare rounds, so the reload is refused with the "No ammo." overlay.
        Play.hold("kessler_kp9", GunState.EMPTY, 0);
        reload();
        assertEquals(List.of(List.of(13, 0, 2)), Play.actions(PLAYER));
        assertEquals(List.of("No ammo."), PLAYER.overlay.stream().map(Component::getString).toList());

        // 15 plus a chambered round is already full.
        Play.hold("kessler_kp9", loaded(15, true), 40);
        reload();
        assertEquals(List.of(List.of(13, 0, 5)), Play.actions(PLAYER));

        // switched to a second gun: busy for the old one's holster (0.25 s) and the new one's draw (0.3 s)
        Play.hold("kessler_kp9", loaded(5, true), 40);
        // The copy in slot 1 is a second gun of the same kind, so selecting it starts a holster
        // and draw.
        PLAYER.getInventory().setItem(1, PLAYER.getMainHandItem().copy());
        PLAYER.getInventory().setSelectedSlot(1);
        HOST.tick(1);
        reload();
        assertEquals(List.of(List.of(13, 0, 1)), Play.actions(PLAYER));
        HOST.tick(10);
        // Still within the holster and draw after these 11 ticks, so the request is refused again.
        reload();
        HOST.tick(1); // 0.55 s: drawn
        reload();
        // Sends nothing back, so only one 0 appears after the two refusals.
        reload(); // one already runs: dropped
        assertEquals(List.of(13, 13, 0), Play.actionIds(PLAYER));
    }

    @Test
    void anInventoryFedGunIsNotReloaded() {
        Defs.Snapshot pack = Defs.snapshot();
        // Edits a deep copy, so the snapshot kept in pack still holds the original JSON and can be
        // reinstalled in finally.
        JsonObject raw = pack.rawJson().deepCopy();
        raw.getAsJsonObject("gun").getAsJsonObject("b7_arsenal:kessler_kp9").getAsJsonObject("reload").addProperty("type", "inventory");
        // Rebuilds every definition kind from the edited JSON and installs the result, so only
        // kp9's reload type differs.
        Defs.install(Defs.build(kind(raw, "gun"), kind(raw, "ammo"), kind(raw, "attachment"), kind(raw, "recipe")));
        try {
            Play.hold("kessler_kp9", GunState.EMPTY, 40);
            reload();
            HOST.tick(40);
            assertEquals(List.of(), Play.actions(PLAYER));
            // Nothing was taken from the 40 spare rounds.
            assertEquals(40, Play.ammoLeft());
        } finally {
            Defs.install(pack);
        }
    }

    private static Map<Identifier, JsonObject> kind(JsonObject raw, String kind) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        // A LinkedHashMap keeps the entries in the JSON's order.
        raw.getAsJsonObject(kind).entrySet().forEach(e -> out.put(Identifier.tryParse(e.getKey()), e.getValue().getAsJsonObject()));
        return out;
    }

    @Test
    void cancelSwitchAndSprintEndTheReload() {
        Play.hold("kessler_kp9", loaded(5, true), 40);
        reload();
        // Five ticks is well before the feed at tick 18.
        HOST.tick(5);
        HOST.sendToServer(CancelReloadC2S.INSTANCE);
        HOST.tick(30);
        assertEquals(List.of(List.of(0, 1400, 0), List.of(4, 0, 1)), Play.actions(PLAYER)); // 1: CANCELLED
        // Cancelled before the feed, so no round left the inventory.
        assertEquals(40, Play.ammoLeft());

        Play.hold("kessler_kp9", loaded(5, true), 40);
        reload();
        // Selecting another slot ends the reload at the next tick.
        PLAYER.getInventory().setSelectedSlot(2);
        HOST.tick(1);
        assertEquals(List.of(List.of(0, 1400, 0), List.of(4, 0, 2)), Play.actions(PLAYER)); // 2: SWITCHED

        // sprinting off before the feed cancels; once a magazine is fed it does not
        Play.hold("kessler_kp9", loaded(5, true), 40);
        reload();
        PLAYER.setSprinting(true);
        HOST.tick(1);
        assertEquals(List.of(0, 4), Play.actionIds(PLAYER));
        Play.hold("kessler_kp9", loaded(5, true), 40);
        reload();
        // 18 ticks reaches the 0.9 s feed, after which sprinting no longer ends the reload.
        HOST.tick(18);
        PLAYER.setSprinting(true);
        HOST.tick(10);
        assertEquals(List.of(0, 2, 3), Play.actionIds(PLAYER));

        // a tube reload stops at any point
        Play.hold("ridgeway_pump87", loaded(2, true), 10);
        reload();
        // 16 ticks passes the first shell feed at tick 15.
        HOST.tick(16);
        PLAYER.setSprinting(true);
        HOST.tick(1);
        assertEquals(List.of(0, 11, 2, 4), Play.actionIds(PLAYER));
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());
    }
}
