package de.ixvenia.b7arsenal.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtc.survival.combat.CuttingBleedService;
import com.dtc.survival.engine.StaminaService;

import de.ixvenia.b7arsenal.core.net.ShootC2S;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.server.hook.BlockDamageHooks;
import de.ixvenia.b7arsenal.server.hook.CombatHooks;
import de.ixvenia.dtccore.api.BlockHpApi;
import de.ixvenia.dtccore.api.BlockHpApi.DamageKind;
import de.ixvenia.dtccore.api.CharacterProgressionApi;
import de.ixvenia.dtccore.api.skill.CharacterSkillRanks;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The DTC bridges against the stand-ins of DTC Core and DTC Survival (tagged tests: both reported loaded). */
class DtcCompatTest {
    private static final Pattern RANK_AND_RELOAD = Pattern.compile("rank (\\d+) .*\\| reload x([0-9.]+)/");
    private static int seq;

    private final Host host = Host.get();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.player();

    private void hold(String gun) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.command("/b7arsenal give b7_arsenal:" + gun + " 1 true");
        host.tick(40); // drawn
    }

    /** Fires from the spawn, level, facing yaw (0: +z, 90: -x, 180: -z, -90: +x), and lets the shot land. */
    private void fire(float yaw) {
        player.setPos(0.5, Host.FLOOR_Y + 1, 0.5);
        host.sendToServer(new ShootC2S(++seq, yaw, 0f, 1f, 0));
        host.tick(20);
    }

    /** Sets a DTC Core rank, then waits out the bridge's one-second snapshot. */
    private void rank(String skill, int rank) throws InterruptedException {
        CharacterProgressionApi.setRank(player.getUUID(), CharacterSkillRanks.Role.fromId("b7_skills:" + skill).orElseThrow(), rank);
        Thread.sleep(1100);
    }

    private Zombie zombieAt(double x, double z) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(x, Host.FLOOR_Y + 1, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private Optional<DamageKind> dtcDamage(int x, int y, int z) {
        return BlockHpApi.damageAt(level, new BlockPos(x, y, z)).map(BlockHpApi.Damage::lastKind);
    }

    private Matcher info() {
        List<String> out = host.command("/b7arsenal info");
        Matcher m = RANK_AND_RELOAD.matcher(String.join("\n", out));
        assertTrue(m.find(), out.toString());
        return m;
    }

    @Test
    void withoutTheModsNoBridgeRuns() {
        assertFalse(SkillRanks.hasProviders() || Knowledge.hasProviders() || BlockDamageHooks.present() || CombatHooks.present());
        hold("ridgeway_r700");
        level.setBlockAndUpdate(new BlockPos(0, 66, -6), Blocks.STONE.defaultBlockState());
        fire(180f);
        assertEquals(Optional.empty(), dtcDamage(0, 66, -6));
    }

    @Test
    @Tag("other-mods")
    void aRankSetInDtcCoreChangesTheGunsStats() throws InterruptedException {
        hold("ridgeway_r700");
        Matcher before = info();
        assertEquals("0", before.group(1));
        rank("measured_shot", 3);
        Matcher after = info();
        assertEquals("3", after.group(1));
        assertTrue(Float.parseFloat(after.group(2)) > Float.parseFloat(before.group(2)), after.group(2));
    }

    @Test
    @Tag("other-mods")
    void bulletsHittingBlocksDamageThemInDtcCoreWithTheShotsKind() {
        level.setBlockAndUpdate(new BlockPos(0, 66, 6), Blocks.STONE.defaultBlockState());
        hold("ridgeway_r700");
        fire(0f);
        assertEquals(Optional.of(DamageKind.ARMOR_PIERCING), dtcDamage(0, 66, 6));

        for (int x = -1; x <= 1; x++) for (int y = 65; y <= 67; y++) level.setBlockAndUpdate(new BlockPos(x, y, 3), Blocks.STONE.defaultBlockState());
        hold("brandt_double");
        fire(0f);
        assertEquals(Optional.of(DamageKind.SHOTGUN), dtcDamage(0, 66, 3));
    }

    @Test
    @Tag("other-mods")
    void anExplosionDamagesTheBlocksInItsRadiusInDtcCore() {
        level.setBlockAndUpdate(new BlockPos(0, 66, -5), Blocks.STONE.defaultBlockState());
        hold("marlow_gl40");
        fire(180f);
        assertEquals(Optional.of(DamageKind.EXPLOSION), dtcDamage(0, 66, -5));
        assertEquals(Optional.of(DamageKind.EXPLOSION), dtcDamage(0, 64, -4));
        // radius 3: the floor farther off is untouched
        assertEquals(Optional.empty(), dtcDamage(0, 64, -9));
    }

    @Test
    @Tag("other-mods")
    void aRifleHitAtFieldForesight3CallsTheBleedService() throws InterruptedException {
        rank("field_foresight", 3);
        Zombie zombie = zombieAt(-7.5, 0.5);
        hold("marlow_dmr14");
        fire(90f);
        assertTrue(zombie.isAlive() && zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(100 + 40 * 3, CuttingBleedService.bleedTicks(zombie));
        zombie.discard();
    }

    @Test
    @Tag("other-mods")
    void sustainedFireRestoresStamina() throws InterruptedException {
        rank("sustained_fire", 3);
        StaminaService.spend(player, 50f);
        Zombie zombie = zombieAt(8.5, 0.5);
        hold("alpenwerk_a3");
        fire(-90f);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(StaminaService.MAX - 50f + 2f, StaminaService.stamina(player));
        zombie.discard();
    }
}
