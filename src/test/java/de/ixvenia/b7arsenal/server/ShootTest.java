/*
 * Tests firing a gun at a zombie placed straight ahead along +z. The host player aims down 9° so
 * the bullet meets it, and Range.fire lets the bullets fly for 2 ticks. The tests check the
 * target's health, the gun's state and damage, the payloads the shooter received, and what
 * Range.remote records for other players. One bystander stands 6 blocks to the side and another
 * 200 blocks away, to test which payloads are sent by range. Range.clear removes everything after
 * each test.
 */
package de.ixvenia.b7arsenal.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.core.registry.B7Sounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Firing a gun: ShootC2S as the client sends it, bullets, hits, wear and the payloads that follow. */
class ShootTest {
    @AfterEach
    void clear() { Range.clear(); }

    /**
     * Keeps only shot, impact and hit-feedback payloads, in the order they were sent.
     */
    private static List<Class<?>> shotPayloads(ServerPlayer player) {
        return Range.remote(player).stream().<Class<?>>map(Object::getClass)
                .filter(List.of(ShotFxS2C.class, ImpactFxS2C.class, HitFeedbackS2C.class)::contains).toList();
    }

    @Test
    void aShotHurtsTheTargetSpendsARoundWearsTheGunAndReportsTheHit() {
        ItemStack gun = Range.hold("kessler_kp9", true);
        LivingEntity target = Range.mob(0.5, 5.5);
        ServerPlayer other = Range.join("Other", 6.5, 0.5);
        ServerPlayer far = Range.join("Far", 200.5, 0.5);
        // Yaw 0 looks along +z toward the mob at z 5.5, and the 9° pitch brings the bullet down
        // onto it.
        Range.fire(0f, 9f, 2);

        assertTrue(target.getHealth() < 20f);
        // A full gun of 15 plus a chambered round is down by one.
        assertEquals(new GunState(14, true, FireMode.SEMI), GunStacks.state(gun));
        // One shot adds one point of damage to the gun.
        assertEquals(1, gun.get(DataComponents.DAMAGE));
        List<HitFeedbackS2C> feedback = Play.received(HitFeedbackS2C.class);
        assertEquals(1, feedback.size());
        // The damage reported in the feedback equals the health the zombie lost from its 20.
        assertEquals(20f - target.getHealth(), feedback.getFirst().damage(), 1e-4f);
        // the client's handler played the hit marker
        assertEquals(B7Sounds.get("ui_hitmarker").value(),
                ((SimpleSoundInstance) Minecraft.getInstance().getSoundManager().played.getLast()).sound());
        // the shot's sound and tracer go to the players in hearing range, not back to the shooter; the
        // impact to everyone within 64 blocks of it; the hit feedback to the shooter alone
        assertTrue(Play.received(ShotFxS2C.class).isEmpty());
        assertEquals(1, Play.received(ImpactFxS2C.class).size());
        assertEquals(List.of(ShotFxS2C.class, ImpactFxS2C.class), shotPayloads(other));
        // At 200 blocks the far player is outside both the hearing range and the 64-block impact
        // range.
        assertEquals(List.of(), shotPayloads(far));
    }

    @Test
    void anEmptyGunIsDeniedAndFiresNothing() {
        // full is false, so the gun holds no rounds.
        ItemStack gun = Range.hold("kessler_kp9", false);
        LivingEntity target = Range.mob(0.5, 5.5);
        ServerPlayer other = Range.join("Other", 6.5, 0.5);
        Range.fire(0f, 9f, 2);

        assertEquals(List.of(GunActions.DENY_NO_AMMO), Range.denials());
        assertEquals(20f, target.getHealth());
        // A dry fire adds no wear.
        assertEquals(0, gun.get(DataComponents.DAMAGE));
        assertTrue(Play.received(ImpactFxS2C.class).isEmpty());
        // the others hear a dry fire, and no shot
        assertEquals(List.of(GunActionS2C.DRY_FIRE), Range.remote(other).stream().filter(GunActionS2C.class::isInstance)
                .map(a -> ((GunActionS2C) a).action()).toList());
        assertFalse(Range.remote(other).stream().anyMatch(ShotFxS2C.class::isInstance));
    }
}
