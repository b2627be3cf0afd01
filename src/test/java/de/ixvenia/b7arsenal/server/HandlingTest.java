/*
 * Sends the client's handling requests as packets and checks what the server keeps: shooter state,
 * the gun state on the held stack and the GunActionS2C replies recorded since Play.hold marked the
 * network logs. Every test starts from Play.hold, which resets the player and ticks past the draw.
 * Time is counted in ticks of 50 ms, and each recorded action is a triple of id, duration in
 * milliseconds and value.
 */
package de.ixvenia.b7arsenal.server;

import static de.ixvenia.b7arsenal.server.Play.HOST;
import static de.ixvenia.b7arsenal.server.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.ShooterState.ReloadPhase;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.InspectC2S;
import de.ixvenia.b7arsenal.core.net.MeleeC2S;
import de.ixvenia.b7arsenal.core.net.ProneC2S;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;
import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Network;

/** Fire mode, aim, melee, inspect and prone requests; the per-tick handling; what resets the shooter. */
class HandlingTest {
    /**
     * A chambered state with the given magazine count and mode, the usual starting point here.
     */
    private static GunState loaded(int ammo, FireMode mode) { return new GunState(ammo, true, mode); }

    /**
     * Runs once after the class so the next test class does not find a gun in the player's hand.
     */
    @AfterAll
    static void putAway() { Play.emptyHanded(); }

    @Test
    void fireModeCyclesThroughTheGunsModesAndStaysOnAOneModeGun() {
        Play.hold("halden_mk5", loaded(10, FireMode.SEMI), 30); // semi, burst, auto
        List<FireMode> modes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each request moves to the next mode the gun offers, wrapping from the last back to
            // the first.
            HOST.sendToServer(FireModeC2S.INSTANCE);
            modes.add(Play.state().fireMode());
        }
        assertEquals(List.of(FireMode.BURST, FireMode.AUTO, FireMode.SEMI), modes);
        // Every switch is answered with the same action id and 500 ms, carrying the new mode's
        // ordinal as the value.
        assertEquals(List.of(List.of(9, 500, FireMode.BURST.ordinal()), List.of(9, 500, FireMode.AUTO.ordinal()),
                List.of(9, 500, FireMode.SEMI.ordinal())), Play.actions(PLAYER));
        HOST.sendToServer(ReloadC2S.INSTANCE);
        // A switch sent during the reload gets a different reply, fifth in the list after three
        // switches and the reload's own action, and the mode stays SEMI.
        HOST.sendToServer(FireModeC2S.INSTANCE);
        assertEquals(List.of(13, 0, 1), Play.actions(PLAYER).get(4)); // busy reloading
        assertEquals(FireMode.SEMI, Play.state().fireMode());

        Play.hold("kessler_kp9", loaded(10, FireMode.SEMI), 0);
        // A one-mode gun neither changes mode nor sends any reply.
        HOST.sendToServer(FireModeC2S.INSTANCE);
        assertEquals(FireMode.SEMI, Play.state().fireMode());
        assertEquals(List.of(), Play.actions(PLAYER));
    }

    @Test
    void aimingRisesOverTheAimTimeIsReleasedAndRefusedDuringAReload() {
        Play.hold("halden_mk5", loaded(10, FireMode.SEMI), 30); // aim time 0.18 s
        HOST.sendToServer(new AimC2S(true));
        HOST.tick(2);
        // Two ticks are 100 ms of the 180 ms aim time, so progress is 100/180; two more ticks pass
        // 180 ms and progress stops at 1.
        assertEquals(100f / 180f, Play.shooter().aimProgress(), 1e-4f);
        HOST.tick(2);
        assertEquals(1f, Play.shooter().aimProgress());
        HOST.sendToServer(new AimC2S(false));
        assertFalse(Play.shooter().aiming());
        HOST.sendToServer(ReloadC2S.INSTANCE);
        // Aim requested after the reload has started is refused.
        HOST.sendToServer(new AimC2S(true));
        assertFalse(Play.shooter().aiming());
    }

    @Test
    void aMeleeStrikeHurtsAndPushesAMobInFrontWithinReachAfterItsWindup() {
        Play.hold("kessler_kp9", GunState.EMPTY, 0);
        Zombie front = Play.zombie(0.5, 2);
        Zombie behind = Play.zombie(0.5, -1);
        Zombie beyondReach = Play.zombie(0.5, 4);
        Play.lookAt(front);
        HOST.sendToServer(MeleeC2S.INSTANCE);
        // The 0.1 s windup is two ticks: nothing lands after the first, the one-point strike after
        // the second.
        HOST.tick(1);
        assertEquals(20f, front.getHealth()); // windup 0.1 s
        HOST.tick(1);
        assertEquals(19f, front.getHealth());
        assertTrue(front.getDeltaMovement().z > 0.4, "pushed along the view");
        assertEquals(20f, behind.getHealth());
        assertEquals(20f, beyondReach.getHealth());
        // The repeat inside the 0.7 s cooldown is answered with a second action instead of a
        // second strike.
        HOST.sendToServer(MeleeC2S.INSTANCE); // cooldown 0.7 s
        assertEquals(List.of(List.of(8, 700, 0), List.of(13, 0, 1)), Play.actions(PLAYER));
        // Discarding the zombies keeps them out of later tests in the same level.
        List.of(front, behind, beyondReach).forEach(Zombie::discard);
    }

    @Test
    void proneForcesTheSwimmingPoseUntilSprintingEndsIt() {
        Play.hold("kessler_kp9", GunState.EMPTY, 0);
        HOST.sendToServer(new ProneC2S(true));
        HOST.tick(1);
        assertEquals(Pose.SWIMMING, PLAYER.getPose());
        assertTrue(Play.shooter().prone());
        // Sprinting ends prone on the next tick; after that, a request made while in water changes
        // nothing, and a request withdrawn before any tick also leaves the player standing.
        PLAYER.setSprinting(true);
        HOST.tick(1);
        assertEquals(Pose.STANDING, PLAYER.getPose());
        assertFalse(Play.shooter().prone());
        PLAYER.setSprinting(false);
        PLAYER.setInWater(true);
        HOST.sendToServer(new ProneC2S(true));
        PLAYER.setInWater(false);
        assertEquals(Pose.STANDING, PLAYER.getPose());
        HOST.sendToServer(new ProneC2S(true));
        HOST.sendToServer(new ProneC2S(false));
        assertEquals(Pose.STANDING, PLAYER.getPose());
    }

    @Test
    void heatCoolsAfterItsDelayAndTheGunsWeightSlowsThePlayer() {
        Play.hold("nordvik_nl5", loaded(100, FireMode.AUTO), 0); // heat 1.2 per shot of 100, cooling 15/s after 0.5 s
        // Weight slows by 1.5 % per kilogram: 7.5 kg gives 0.1 x 0.8875 = 0.08875.
        assertEquals(0.1 * (1 - 7.5 * 0.015), PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6); // 7.5 kg
        // Three shots two ticks apart build heat to 3 x 0.012 = 0.036.
        for (int i = 0; i < 3; i++) {
            Play.shoot();
            HOST.tick(2);
        }
        List<Float> heat = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            heat.add(Play.shooter().heat());
            HOST.tick(1);
        }
        // Cooling waits 0.5 s, ten ticks after the last shot: two passed in the loop and eight
        // samples hold at 0.036, then each tick removes 15 / 100 / 20 = 0.0075, giving 0.0285 and
        // 0.021.
        assertEquals(List.of(.036f, .036f, .036f, .036f, .036f, .036f, .036f, .036f, .0285f, .021f), heat.stream().map(h -> Math.round(h * 1e4f) / 1e4f).toList());
        PLAYER.getInventory().setItem(0, ItemStack.EMPTY);
        // With the slot emptied, two ticks restore the exact base speed, so the slow is removed,
        // not merely reduced.
        HOST.tick(2);
        assertEquals(0.1, PLAYER.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void actionsGoToTheOwnerAndToThePlayersTrackingIt() {
        ItemStack gun = Play.hold("kessler_kp9", GunState.EMPTY, 0);
        // A second player gets the gun in slots 0 and 1, so switching to slot 1 runs a holster and
        // draw without ever leaving the gun.
        ServerPlayer other = new ServerPlayer(HOST.server(), HOST.level(), "Other", 0);
        other.setPos(4.5, 65, 0.5);
        other.getInventory().setItem(0, gun.copy());
        other.getInventory().setItem(1, gun.copy());
        HOST.server().getPlayerList().placeNewPlayer(other);
        assertTrue(SkillRanks.serverCache().containsKey(other.getUUID())); // login synced its ranks
        HOST.tick(1);
        other.getInventory().setSelectedSlot(1);
        // 0.25 s + 0.3 s is eleven ticks; the twelfth leaves a margin.
        HOST.tick(12); // holster 0.25 s + draw 0.3 s
        Network.sendToServer(other, InspectC2S.INSTANCE);
        Network.sendToServer(other, ReloadC2S.INSTANCE); // no ammo: the deny goes to Other alone
        other.getInventory().setItem(9, new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                de.ixvenia.b7arsenal.core.B7.id("ammo_9mm")), 30));
        Network.sendToServer(other, ReloadC2S.INSTANCE);
        HOST.sendToServer(InspectC2S.INSTANCE); // to trackers only
        // Other's inspect, refused reload and real reload appear in that order under its entity
        // id, while the host player's inspect adds nothing under its own.
        assertEquals(List.of(List.of(6, 300, 250), List.of(7, 0, 1), List.of(1, 1800, 0)), Play.actions(other));
        assertEquals(List.of(), Play.actions(PLAYER));

        // Removing the player drops both its shooter and its cached ranks.
        HOST.server().getPlayerList().remove(other);
        assertNull(Shooters.peek(other));
        assertFalse(SkillRanks.serverCache().containsKey(other.getUUID()));
    }

    @Test
    void deathRespawnAndADimensionChangeResetTheShooter() {
        Play.hold("kessler_kp9", new GunState(5, true, FireMode.SEMI), 40);
        HOST.sendToServer(new ProneC2S(true));
        HOST.sendToServer(ReloadC2S.INSTANCE);
        // A lethal melee hit mid-reload clears the reload phase, prone state and forced pose.
        PLAYER.hurtServer(HOST.level(), HOST.level().damageSources().source(B7DamageTypes.MELEE, null, null), 100f);
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());
        assertFalse(Play.shooter().prone());
        assertNull(PLAYER.getForcedPose());
        // Thirty ticks later all 40 rounds remain, so the cancelled reload took none.
        HOST.tick(30);
        assertEquals(40, Play.ammoLeft());
        // Marking first makes the single SkillRanksS2C count only the respawn's sync.
        Play.mark();
        HOST.respawn();
        assertEquals(1, Play.received(SkillRanksS2C.class).size()); // the ranks are synced again

        Play.hold("kessler_kp9", new GunState(5, true, FireMode.SEMI), 40);
        HOST.sendToServer(ReloadC2S.INSTANCE);
        // Changing to the nether also cancels the reload; the player is then returned to the
        // overworld for the tests that follow.
        HOST.changeDimension(ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether")));
        assertEquals(ReloadPhase.NONE, Play.shooter().reloadPhase());
        HOST.changeDimension(Level.OVERWORLD);
    }
}
