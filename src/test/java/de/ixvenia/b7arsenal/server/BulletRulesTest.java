/*
 * Checks the server's bullet simulation through Range: a gun is held, targets and blocks are
 * placed, a shot is fired and the level ticked, then health, motion, block states and the packets
 * sent to the client are read. Expected damage is worked from the kessler_kp9 tier-3 figures or
 * from other guns' per-bullet values, and hit feedback is the last HitFeedbackS2C received.
 * Range.clear runs after every test so what one test set up through Range does not carry into the
 * next.
 */
package de.ixvenia.b7arsenal.server;

import static de.ixvenia.b7arsenal.server.Range.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.event.GunProjectileEvent;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.net.RefitC2S;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What server bullets do: flight per level tick, hits on living things (kessler_kp9 tier 3: 5.5 damage,
 * 10 % armor-piercing, headshot x1.5), blocks, glass, and blasts.
 */
class BulletRulesTest {
    @AfterEach
    void clear() { Range.clear(); }

    /**
     * Only the newest feedback matters, so each check reads the packet produced by the latest
     * shot.
     */
    private static HitFeedbackS2C lastFeedback() { return Play.received(HitFeedbackS2C.class).getLast(); }

    @Test
    void headshotsMultiplyTheArmorPiercingShareIgnoresArmorAndKillsAreReported() {
        Range.hold("kessler_kp9", true);
        LivingEntity mob = Range.mob(0.5, 2.5);
        Range.aim(0, -0.3, 1); // enters at y 66.14, below the head line (eye 66.53 - 0.15)
        Range.fire(0f, 0f, 2);
        // A body hit with no armor takes the full 5.5.
        assertEquals(20f - 5.5f, mob.getHealth(), 1e-4f);
        assertFalse(lastFeedback().headshot());

        Range.aim(0, 0, 1); // at eye height
        Range.fire(0f, 0f, 2);
        // The headshot adds 5.5 x 1.5 = 8.25 on top of the earlier 5.5.
        assertEquals(20f - 5.5f - 8.25f, mob.getHealth(), 1e-4f);
        assertTrue(lastFeedback().headshot());

        mob.getAttribute(Attributes.ARMOR).setBaseValue(20);
        mob.setHealth(20f);
        Range.aim(0, -0.3, 1);
        Range.fire(0f, 0f, 2);
        // With 20 armor, 90 % of 5.5, that is 4.95, goes through vanilla armor absorption with
        // zero toughness, while the 10 % share, 0.55, is added untouched.
        float expected = CombatRules.getDamageAfterAbsorb(mob, 4.95f, null, 20f, 0f) + 0.55f;
        assertEquals(20f - expected, mob.getHealth(), 1e-4f);
        assertTrue(lastFeedback().armorBlocked());

        // With health at 1 the next body hit must kill, and the feedback flags the kill.
        mob.setHealth(1f);
        Range.fire(0f, 0f, 2);
        assertTrue(mob.isDeadOrDying() && lastFeedback().kill());
    }

    @Test
    void knockbackIgnitionAndIframeBypass() {
        Range.hold("kessler_kp9", true);
        HOST.player().getInventory().setItem(1, new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("ammo_kit_incendiary"))));
        // Refits from inventory slot 1, where the incendiary ammo kit lies; the listener then sets
        // each fired projectile's knockback to 0.4.
        HOST.sendToServer(new RefitC2S(AttachmentSlot.EXTENDED_MAG, 1));
        Range.listen(GunProjectileEvent.class, e -> e.knockback = 0.4f);
        LivingEntity mob = Range.mob(0.5, 2.5);
        Range.aim(0, -0.3, 1);
        Range.fire(0f, 0f, 2);
        assertTrue(mob.getDeltaMovement().z > 0, "pushed along the shot");
        assertTrue(mob.getRemainingFireTicks() > 0, "set on fire by the incendiary kit");

        // eight pellets of 2.2: every one hurts, unless the hurt cooldown is kept
        Range.hold("ridgeway_pump87", true);
        mob.setHealth(20f);
        Range.fire(0f, 0f, 2);
        // All eight pellets land on one mob: 8 x 2.2 = 17.6.
        assertEquals(20f - 17.6f, mob.getHealth(), 1e-3f);
        mob.setHealth(20f);
        // Twelve ticks let the hurt cooldown from the previous volley run out, so the next
        // volley's first pellet can land.
        HOST.tick(12);
        Range.config(B7Config.SERVER.bulletsIgnoreIframes, false);
        Range.fire(0f, 0f, 2);
        // Once bullets respect the cooldown, the first pellet's hurt blocks the other seven,
        // leaving 2.2.
        assertEquals(20f - 2.2f, mob.getHealth(), 1e-3f);
    }

    @Test
    void friendlyFireFollowsTheConfig() {
        Range.hold("kessler_kp9", true);
        ServerPlayer other = Range.join("Other", 0.5, 2.5);
        Range.aim(0, -0.3, 1);
        Range.config(B7Config.SERVER.friendlyFire, false);
        Range.fire(0f, 0f, 2);
        assertEquals(20f, other.getHealth());
        assertTrue(Play.received(HitFeedbackS2C.class).isEmpty());
        Range.config(B7Config.SERVER.friendlyFire, true);
        Range.fire(0f, 0f, 2);
        assertEquals(20f - 5.5f, other.getHealth(), 1e-4f);
    }

    @Test
    void bulletsFlyPerTickPierceStopAtBlocksFallAndExpire() {
        Range.hold("kessler_kp9", true);
        Range.aim(0, 0, 1);
        // 9 blocks per tick: the mob 30 blocks out is reached on the fourth tick; pierce 1 spares the one behind
        LivingEntity first = Range.mob(0.5, 30.5);
        LivingEntity second = Range.mob(0.5, 32.5);
        // With 2 % drag three ticks cover about 26.5 blocks (9 + 8.82 + 8.64), short of the mob;
        // the extra tick reaches it.
        Range.fire(0f, 0f, 3);
        assertEquals(20f, first.getHealth());
        HOST.tick(1);
        assertEquals(20f - 5.5f * 0.8f * 1.5f, first.getHealth(), 1e-4f); // a headshot past 20 blocks: 80 %
        assertEquals(20f, second.getHealth());

        // a stone block stops the bullet; it has dropped below the eye line (66.62) by then
        first.setHealth(20f);
        BlockPos stone = new BlockPos(0, 66, 25);
        Range.block(stone, Blocks.STONE.defaultBlockState());
        Play.mark();
        // Five ticks would reach the mobs, but the stone at z 25 is met during the third tick and
        // absorbs the bullet.
        Range.fire(0f, 0f, 5);
        assertEquals(20f, first.getHealth());
        ImpactFxS2C.Impact impact = Play.received(ImpactFxS2C.class).getLast().impacts().getFirst();
        assertEquals(Block.getId(Blocks.STONE.defaultBlockState()), impact.blockState());
        assertTrue(impact.y() < 66.61, "gravity: " + impact.y()); // 66.601 after three ticks

        // pierce 2 hits two mobs in a row and stops at the third
        HOST.level().setBlockAndUpdate(stone, Blocks.AIR.defaultBlockState());
        LivingEntity third = Range.mob(0.5, 34.5);
        Range.hold("brandt_r98", true);
        Range.fire(0f, 0f, 5);
        assertTrue(first.getHealth() < 20f && second.getHealth() < 20f);
        assertEquals(20f, third.getHealth());

        // 0.6 s at 9 blocks per tick, 2 % drag per tick: about 97 blocks
        Range.hold("kessler_kp9", true);
        List.of(first, second, third).forEach(LivingEntity::discard);
        // Twelve ticks with drag cover 9 x (1 - 0.98^12) / 0.02, about 96.9 blocks, so even twenty
        // ticks leave the mob at 103 untouched.
        LivingEntity far = Range.mob(0.5, 103);
        Range.fire(0f, 0f, 20);
        assertEquals(20f, far.getHealth());
    }

    @Test
    void glassBreaksOnlyWhereThePlayerMayBreakBlocks() {
        Range.hold("kessler_kp9", true);
        BlockPos glass = new BlockPos(0, 66, 3);
        Range.block(glass, Blocks.GLASS.defaultBlockState());
        LivingEntity behind = Range.mob(0.5, 6.5);
        Range.aim(0, 0, 1);
        // A one-element array lets the listener read a flag the test flips later; three gates are
        // tried in turn: a cancelled break event, a player without build rights, then a permitted
        // break.
        boolean[] protect = {true};
        Range.listen(BlockEvent.BreakEvent.class, e -> e.setCanceled(protect[0]));
        Range.fire(0f, 0f, 2);
        assertFalse(HOST.level().getBlockState(glass).isAir());
        protect[0] = false;
        HOST.player().getAbilities().mayBuild = false;
        Range.fire(0f, 0f, 2);
        assertFalse(HOST.level().getBlockState(glass).isAir());
        HOST.player().getAbilities().mayBuild = true;
        // Three ticks instead of two let the bullet carry on past the broken glass to the mob at z
        // 6.5.
        Range.fire(0f, 0f, 3);
        assertTrue(HOST.level().getBlockState(glass).isAir());
        assertTrue(behind.getHealth() < 20f, "the bullet flies on");
    }

    @Test
    void aBlastFallsOffWithDistanceAndSparesTheFloor() {
        Range.hold("marlow_gl40", true);
        LivingEntity nearer = Range.mob(0.5, 5);
        LivingEntity farther = Range.mob(2.5, 4);
        LivingEntity outside = Range.mob(0.5, 7.6);
        Range.aim(0, -1.62, 3.5); // the floor at z 4
        Range.fire(0f, 0f, 4);
        // The mob nearer the impact loses more than the farther one, and the mob at z 7.6 lies
        // beyond the blast entirely.
        assertTrue(nearer.getHealth() < farther.getHealth() && farther.getHealth() < 20f,
                nearer.getHealth() + " / " + farther.getHealth());
        assertEquals(20f, outside.getHealth());
        assertEquals(Vec3.ZERO, outside.getDeltaMovement(), "not even pushed");
        assertFalse(HOST.level().getBlockState(new BlockPos(0, 64, 3)).isAir(), "this launcher's blasts break no blocks");

        // the mob hit directly takes the bullet (6.6) and the whole blast (17.6)
        Range.hold("marlow_gl40", true);
        // Max health 100 keeps the mob alive through 6.6 + 17.6 = 24.2, so the exact sum can be
        // checked.
        nearer.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        nearer.setHealth(100f);
        Range.aim(0, -0.25, 1);
        Range.fire(0f, 0f, 4);
        assertEquals(100f - 6.6f - 17.6f, nearer.getHealth(), 1e-3f);
    }
}
