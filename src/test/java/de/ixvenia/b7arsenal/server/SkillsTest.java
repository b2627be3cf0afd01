package de.ixvenia.b7arsenal.server;

import static de.ixvenia.b7arsenal.server.Play.HOST;
import static de.ixvenia.b7arsenal.server.Play.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.B7ArsenalApi;
import de.ixvenia.b7arsenal.api.event.GunSpreadEvent;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.server.hook.CombatHook;
import de.ixvenia.b7arsenal.server.hook.CombatHooks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Skill ranks from a provider: synced to the client, and their effects on shots and hits. */
class SkillsTest {
    private static final Map<String, Integer> RANKS = new ConcurrentHashMap<>();
    private static final List<String> HOOKED = new CopyOnWriteArrayList<>();
    private static final List<Float> SPREADS = new CopyOnWriteArrayList<>();

    /** A skill provider (as DTC's), combat hooks and a spread listener, as other mods register them. */
    @BeforeAll
    static void register() {
        B7ArsenalApi.registerSkillRankProvider((player, skill) -> player == PLAYER ? RANKS.getOrDefault(skill, 0) : 0);
        CombatHooks.register(new CombatHook() {
            @Override
            public boolean restoreStamina(ServerPlayer player, float amount) { return HOOKED.add("stamina " + amount) && false; }

            @Override
            public boolean rifleBleed(ServerPlayer player, LivingEntity target) { return HOOKED.add("bleed") && false; }
        });
        NeoForge.EVENT_BUS.addListener(GunSpreadEvent.class, e -> SPREADS.add(e.spreadDeg()));
    }

    @AfterEach
    void noRanks() {
        RANKS.clear();
        HOOKED.clear();
    }

    private static GunState loaded(FireMode mode) { return new GunState(30, true, mode); }

    /** Aims in at the mob, then pulls the trigger once, as the client does; the bullet lands. */
    private static void fireAt(LivingEntity target) {
        Play.lookAt(target);
        HOST.sendToServer(new AimC2S(true));
        HOST.tick(10);
        Play.shoot(0);
        HOST.tick(3);
    }

    @AfterAll
    static void putAway() { Play.emptyHanded(); }

    @Test
    void changedRanksReachTheClient() {
        HOST.tick(40);
        Play.mark();
        RANKS.put(SkillRanks.ARMOR_GAPS, 2);
        HOST.tick(40);
        HOST.tick(40);
        assertEquals(List.of(new SkillRanksS2C(Map.of(SkillRanks.ARMOR_GAPS, 2))), Play.received(SkillRanksS2C.class));
        assertEquals(Map.of(SkillRanks.ARMOR_GAPS, 2), SkillRanks.clientRanks());
    }

    @Test
    void armorGapLetsMoreOfABulletThroughArmor() {
        assertTrue(lossThroughArmor(3) > lossThroughArmor(0));
    }

    private static float lossThroughArmor(int armorGaps) {
        RANKS.put(SkillRanks.ARMOR_GAPS, armorGaps);
        Play.hold("kessler_kp9", loaded(FireMode.SEMI), 0);
        Zombie zombie = Play.zombie(0.5, 5);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(15);
        fireAt(zombie);
        zombie.discard();
        return 20 - zombie.getHealth();
    }

    @Test
    void aPrecisionKillRaisesTheNextShotsDamage() {
        RANKS.put(SkillRanks.MEASURED_SHOT, 3);
        Play.hold("marlow_dmr14", loaded(FireMode.SEMI), 0);
        Zombie target = Play.zombie(2.5, 6);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        target.setHealth(100);
        Zombie weak = Play.zombie(-1.5, 6);
        weak.setHealth(1);
        fireAt(target);
        float first = 100 - target.getHealth();
        fireAt(weak);
        fireAt(target);
        assertEquals(first * 1.1f, 100 - first - target.getHealth(), 1e-3f); // rank 3, one kill: +10 %
        target.discard();
    }

    @Test
    void precisionBloomWidensAndSustainedControlNarrowsTheFollowUpShot() {
        List<Float> bloom = spreads("marlow_dmr14", FireMode.SEMI);
        assertTrue(bloom.get(1) > bloom.get(0) * 1.1f, bloom.toString());
        List<Float> plain = spreads("nordvik_nl5", FireMode.AUTO);
        RANKS.put(SkillRanks.SUSTAINED_FIRE, 5);
        List<Float> controlled = spreads("nordvik_nl5", FireMode.AUTO);
        assertTrue(controlled.get(1) / controlled.get(0) < plain.get(1) / plain.get(0) * 0.97f, plain + " " + controlled);
    }

    /** The spread of two hip-fired shots 0.15 s apart. */
    private static List<Float> spreads(String gun, FireMode mode) {
        Play.hold(gun, loaded(mode), 0);
        SPREADS.clear();
        for (int i = 0; i < 2; i++) {
            Play.shoot(i);
            HOST.tick(3);
        }
        return List.copyOf(SPREADS);
    }

    @Test
    void hitsCallTheStaminaAndRifleBleedHooks() {
        Zombie zombie = Play.zombie(0.5, 5);
        RANKS.put(SkillRanks.SUSTAINED_FIRE, 3);
        Play.hold("nordvik_nl5", loaded(FireMode.AUTO), 0);
        fireAt(zombie);
        RANKS.put(SkillRanks.FIELD_FORESIGHT, 3);
        Play.hold("marlow_dmr14", loaded(FireMode.SEMI), 0);
        fireAt(zombie);
        assertEquals(List.of("stamina 2.0", "bleed"), HOOKED);
        zombie.discard();
    }
}
