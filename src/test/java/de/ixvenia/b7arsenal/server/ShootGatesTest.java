/*
 * Tests each gate ShootService applies before a shot is spent. Every test takes a gun from
 * Range.hold, fires with Play.shoot, and checks the reasons from Range.denials against the gun's
 * round count, which includes the chambered round. Range.clear runs after every test, so listeners
 * and placed items do not carry over. A full kessler_kp9 starts at 16 rounds, so a refused shot
 * leaves 16, or 15 once one shot has gone.
 */
package de.ixvenia.b7arsenal.server;

import static de.ixvenia.b7arsenal.server.Range.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.event.GunCadenceEvent;
import de.ixvenia.b7arsenal.api.event.GunTriggerEvent;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The gates a shot passes on the server, in ShootService's order; each refusal spends nothing. */
class ShootGatesTest {
    @AfterEach
    void clear() { Range.clear(); }

    private static int rounds(ItemStack gun) { return GunStacks.state(gun).totalRounds(); }

    @Test
    void drawingReloadingAndACyclingBoltRefuseAsBusy() {
        ItemStack gun = Range.hold("kessler_kp9", true);
        // Switching away and back restarts the draw, so the next shot finds the gun busy.
        HOST.player().getInventory().setSelectedSlot(1);
        HOST.tick(1);
        HOST.player().getInventory().setSelectedSlot(0);
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_BUSY), Range.denials());
        // 6 ticks is 0.3 s, the draw time, so this shot fires: 16 becomes 15.
        HOST.tick(6); // draw 0.3 s
        Play.shoot(0f, 0f, 0);
        assertEquals(15, rounds(gun));

        // a magazine reload is not cut short by the trigger
        HOST.player().getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("ammo_9mm")), 30));
        HOST.tick(10);
        // Marks here so denials() lists only the refusal that follows.
        Play.mark();
        HOST.sendToServer(ReloadC2S.INSTANCE);
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_BUSY), Range.denials());
        assertEquals(15, rounds(gun));

        // a manual action cycles its bolt after the shot: feed at 0.45 s, ready at 0.85 s
        gun = Range.hold("brandt_r98", true);
        Play.shoot(0f, 0f, 0);
        // 10 ticks (0.5 s) passes the feed at 0.45 s, so the next round is chambered, but the bolt
        // is not ready until 0.85 s.
        HOST.tick(10);
        assertEquals(new GunState(4, true, FireMode.SEMI), GunStacks.state(gun));
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_BUSY), Range.denials());
        // 18 ticks is 0.9 s in total, past the 0.85 s ready time, so this shot fires.
        HOST.tick(8);
        Play.shoot(0f, 0f, 0);
        assertEquals(new GunState(4, false, FireMode.SEMI), GunStacks.state(gun));
    }

    @Test
    void aShotCancelsATubeReloadWithRoundsLoaded() {
        ItemStack gun = Range.hold("ridgeway_pump87", false);
        // Two rounds with one chambered, so the shot can fire during the reload.
        GunStacks.setState(gun, new GunState(2, true, FireMode.SEMI));
        HOST.player().getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("ammo_12g")), 10));
        HOST.sendToServer(ReloadC2S.INSTANCE);
        // Two ticks in, the reload is still in its intro.
        HOST.tick(2);
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActionS2C.RELOAD_CANCEL), Play.received(GunActionS2C.class).stream().map(GunActionS2C::action)
                .filter(a -> a == GunActionS2C.RELOAD_CANCEL || a == GunActionS2C.DENIED).toList());
        // The chambered round was fired and the tube still holds 2, so nothing was loaded.
        assertEquals(new GunState(2, false, FireMode.SEMI), GunStacks.state(gun));
    }

    @Test
    void anUnchamberedManualGunCyclesItsBoltInsteadOfFiring() {
        ItemStack gun = Range.hold("brandt_r98", true);
        // Rounds are held but none is chambered.
        GunStacks.setState(gun, new GunState(4, false, FireMode.SEMI));
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_BUSY), Range.denials());
        assertEquals(1, Play.received(GunActionS2C.class).stream().filter(a -> a.action() == GunActionS2C.BOLT).count());
        HOST.tick(10);
        // Cycling chambers a round from the 4: 3 left plus the chambered one.
        assertEquals(new GunState(3, true, FireMode.SEMI), GunStacks.state(gun));
    }

    @Test
    void theTriggerEventVetoesAndTheCadenceEventSlows() {
        ItemStack gun = Range.hold("kessler_kp9", true);
        Range.listen(GunTriggerEvent.class, e -> e.setCanceled(true));
        Play.shoot(0f, 0f, 0);
        // The vetoed trigger sends no GunActionS2C at all, not even a denial.
        assertTrue(Play.received(GunActionS2C.class).isEmpty());
        assertEquals(16, rounds(gun));
        // Clearing mid-test removes the veto listener before the cadence part begins.
        Range.clear();

        gun = Range.hold("kessler_kp9", true);
        Range.listen(GunCadenceEvent.class, e -> e.setIntervalMs(1000f));
        Play.shoot(0f, 0f, 0);
        // 4 ticks is 200 ms, well within the 1000 ms interval the listener set.
        HOST.tick(4);
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_CADENCE), Range.denials());
        assertEquals(15, rounds(gun));
    }

    @Test
    void cadenceBurstAndOverheatLimitTheRate() {
        // 450 rpm: 133 ms, less the 25 % tolerance; the first shot after a draw carries half an interval
        ItemStack gun = Range.hold("kessler_kp9", true);
        Play.shoot(0f, 0f, 0);
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_CADENCE), Range.denials());
        // 2 ticks is 100 ms, which meets the tolerant interval.
        HOST.tick(2);
        Play.shoot(0f, 0f, 0);
        assertEquals(14, rounds(gun));

        // burst of 3: the fourth round of one pull is refused
        gun = Range.hold("halden_mk5", true);
        HOST.sendToServer(new FireModeC2S());
        assertEquals(FireMode.BURST, GunStacks.state(gun).fireMode());
        for (int i = 0; i < 4; i++) {
            Play.shoot(0f, 0f, i == 0 ? 0 : 4);
            HOST.tick(2);
        }
        assertEquals(List.of(GunActions.DENY_CADENCE), Range.denials());
        // Three of the four shots fired, so 28 rounds remain.
        assertEquals(28, rounds(gun));

        // 1.2 heat per shot of 100: the 84th shot overheats the gun
        gun = Range.hold("nordvik_nl5", true);
        for (int i = 0; i < 85; i++) {
            Play.shoot(0f, 0f, 0);
            HOST.tick(2);
        }
        assertEquals(List.of(GunActions.DENY_OVERHEAT), Range.denials());
        // 84 shots fired from 100 rounds, and the 85th was refused.
        assertEquals(100 - 84, rounds(gun));
        // 60 ticks is the 3 s lockout.
        HOST.tick(60); // the 3 s lockout ends
        Play.shoot(0f, 0f, 0);
        assertEquals(100 - 85, rounds(gun));
    }

    @Test
    void aBrokenGunOnlyDryFires() {
        ItemStack gun = Range.hold("kessler_kp9", true);
        // Damage equal to maximum damage marks the gun broken.
        gun.set(DataComponents.DAMAGE, gun.get(DataComponents.MAX_DAMAGE));
        Play.shoot(0f, 0f, 0);
        assertEquals(List.of(GunActions.DENY_BROKEN), Range.denials());
        assertEquals(Component.translatable("message.b7_arsenal.broken").getString(), HOST.player().overlay.getLast().getString());
        // The dry fire spent no round.
        assertEquals(16, rounds(gun));
    }
}
