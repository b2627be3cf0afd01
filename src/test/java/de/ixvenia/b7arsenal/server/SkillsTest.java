/*
 * Tests skill ranks, which Play.rank sets. Each test sets the ranks it needs, and putAway sets all
 * three back to 0. One GunSpreadEvent listener, added in BeforeAll, records every spread value
 * into SPREADS for spreads() to read. Damage is read from the HitFeedbackS2C payload the shooter
 * gets after fireAt, and each comparison uses two shots under different ranks. Guns are held with
 * no spare rounds, so nothing reloads in between.
 */
package de.ixvenia.b7arsenal.server;

import static de.ixvenia.b7arsenal.server.Play.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.event.GunSpreadEvent;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Skill ranks (from DTC Core, the provider there is): synced to the client, and their effects on shots. */
@Tag("other-mods")
class SkillsTest {
    /**
     * The listener is never removed. spreads() clears the list before each pair of shots so only
     * those two values are read.
     */
    private static final List<Float> SPREADS = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void listen() { NeoForge.EVENT_BUS.addListener(GunSpreadEvent.class, e -> SPREADS.add(e.spreadDeg())); }

    /** Leaves the ranks as the other tests find them. */
    @AfterAll
    static void putAway() throws InterruptedException {
        Play.emptyHanded();
        Play.rank(SkillRanks.ARMOR_GAPS, 0);
        Play.rank(SkillRanks.MEASURED_SHOT, 0);
        Play.rank(SkillRanks.SUSTAINED_FIRE, 0);
    }

    /**
     * 30 rounds with one chambered, in the given fire mode.
     */
    private static GunState loaded(FireMode mode) { return new GunState(30, true, mode); }

    /** Aims in at the mob, then pulls the trigger once, as the client does; the damage the hit dealt. */
    private static float fireAt(LivingEntity target) {
        Play.lookAt(target);
        HOST.sendToServer(new AimC2S(true));
        // 10 ticks (0.5 s) lets the aim-in complete before the trigger.
        HOST.tick(10);
        // Marks here so getFirst below returns this shot's feedback. On a miss the list is empty
        // and getFirst throws, failing the test.
        Play.mark();
        Play.shoot();
        HOST.tick(3);
        return Play.received(HitFeedbackS2C.class).getFirst().damage();
    }

    @Test
    void changedRanksReachTheClient() throws InterruptedException {
        Play.rank(SkillRanks.ARMOR_GAPS, 2);
        Play.mark();
        // 40 ticks gives the rank change time to be synced to the client.
        HOST.tick(40);
        assertEquals(2, Play.received(SkillRanksS2C.class).getLast().ranks().get(SkillRanks.ARMOR_GAPS));
        assertEquals(2, SkillRanks.clientRanks().get(SkillRanks.ARMOR_GAPS));
    }

    @Test
    void armorGapLetsMoreOfABulletThroughArmor() throws InterruptedException {
        Play.rank(SkillRanks.ARMOR_GAPS, 0);
        float plain = fireAtArmor();
        Play.rank(SkillRanks.ARMOR_GAPS, 3);
        // At rank 3 the same shot against armor 15 must deal more than 5 % extra.
        assertTrue(fireAtArmor() > plain * 1.05f);
    }

    private static float fireAtArmor() {
        Play.hold("kessler_kp9", loaded(FireMode.SEMI), 0);
        Zombie zombie = Play.zombie(0.5, 5);
        // Armor 15 makes the armor reduction large enough to show the skill's effect.
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(15);
        float dealt = fireAt(zombie);
        // Discarded so the zombie does not block the second call's shot.
        zombie.discard();
        return dealt;
    }

    @Test
    void aPrecisionKillRaisesTheNextShotsDamage() throws InterruptedException {
        Play.rank(SkillRanks.MEASURED_SHOT, 3);
        Play.hold("marlow_dmr14", loaded(FireMode.SEMI), 0);
        Zombie target = Play.zombie(2.5, 6);
        // 100 health lets the target survive both shots at it, so each returns a hit.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        target.setHealth(100);
        Zombie weak = Play.zombie(-1.5, 6);
        // One health makes this shot a kill, which the third shot then profits from.
        weak.setHealth(1);
        float first = fireAt(target);
        fireAt(weak);
        // For example, if the first shot deals 10, the third must deal 11 within 0.001.
        assertEquals(first * 1.1f, fireAt(target), 1e-3f); // rank 3, one kill: +10 %
        target.discard();
    }

    @Test
    void precisionBloomWidensAndSustainedControlNarrowsTheFollowUpShot() throws InterruptedException {
        List<Float> bloom = spreads("marlow_dmr14", FireMode.SEMI);
        // The second marlow_dmr14 shot must spread more than 10 % wider than the first.
        assertTrue(bloom.get(1) > bloom.get(0) * 1.1f, bloom.toString());
        Play.rank(SkillRanks.SUSTAINED_FIRE, 0);
        List<Float> plain = spreads("nordvik_nl5", FireMode.AUTO);
        Play.rank(SkillRanks.SUSTAINED_FIRE, 5);
        List<Float> controlled = spreads("nordvik_nl5", FireMode.AUTO);
        // Compares the growth from the first shot to the second: at rank 5 the ratio must be below
        // 97 % of the rank-0 ratio.
        assertTrue(controlled.get(1) / controlled.get(0) < plain.get(1) / plain.get(0) * 0.97f, plain + " " + controlled);
    }

    /** The spread of two hip-fired shots 0.15 s apart. */
    private static List<Float> spreads(String gun, FireMode mode) {
        Play.hold(gun, loaded(mode), 0);
        // Clears spreads from earlier shots, including fireAt shots in other tests.
        SPREADS.clear();
        for (int i = 0; i < 2; i++) {
            Play.shoot();
            // 3 ticks is the 0.15 s between the two shots.
            HOST.tick(3);
        }
        // Copies the list so later shots do not change the returned values.
        return List.copyOf(SPREADS);
    }
}
