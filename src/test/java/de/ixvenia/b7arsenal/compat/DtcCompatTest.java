/*
 * Tests the bridges to two other mods, first confirming that without them no bridge is active and
 * no block damage is recorded. The tagged tests run with both mods loaded. In them, skill ranks
 * change gun stats; bullets and explosions damage blocks with the right damage kind; and rifle
 * hits trigger bleeding. They also show that a heavy attack suppresses aiming, that sustained fire
 * restores stamina, and that knowledge points gate crafting and set the crafted quality. Each test
 * holds a gun and fires from a fixed spawn point. Targets are placed along the axis the firing yaw
 * faces, and the test then checks the other mod's state.
 */
package de.ixvenia.b7arsenal.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtc.survival.client.HeavyAttackClient;
import com.dtc.survival.combat.CuttingBleedService;
import com.dtc.survival.engine.StaminaService;
import com.dtc.survival.knowledge.KnowledgeSeries;
import com.dtc.survival.knowledge.KnowledgeService;

import de.ixvenia.b7arsenal.api.B7ArsenalApi;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.block.BenchType;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.BenchLocksS2C;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.core.registry.B7Blocks;
import de.ixvenia.b7arsenal.server.Play;
import de.ixvenia.b7arsenal.server.hook.BlockDamageHooks;
import de.ixvenia.b7arsenal.server.hook.CombatHooks;
import de.ixvenia.dtccore.api.BlockHpApi;
import de.ixvenia.dtccore.api.BlockHpApi.DamageKind;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The DTC bridges against the stand-ins of DTC Core and DTC Survival (tagged tests: both reported loaded). */
class DtcCompatTest {
    /**
     * Group 1 takes the rank digits and group 2 the reload multiplier that follows "| reload x" in
     * the info output.
     */
    private static final Pattern RANK_AND_RELOAD = Pattern.compile("rank (\\d+) .*\\| reload x([0-9.]+)/");

    private final Host host = Host.get();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.player();

    private void hold(String gun) {
        // The hand is cleared first, so the give command fills the main hand with the new gun.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.command("/b7arsenal give b7_arsenal:" + gun + " 1 true");
        host.tick(40); // drawn
    }

    /** Fires from the spawn, level, facing yaw (0: +z, 90: -x, 180: -z, -90: +x), and lets the shot land. */
    private void fire(float yaw) {
        // Every shot starts from the same block centre, so targets are positioned relative to
        // (0.5, 0.5).
        player.setPos(0.5, Host.FLOOR_Y + 1, 0.5);
        // The pitch is 0, so the shot travels level at the height where the targets are placed.
        Play.shoot(yaw, 0f, 0);
        host.tick(20);
    }

    private Zombie zombieAt(double x, double z) {
        // The zombie stands one block above the floor, which lines it up with a level shot.
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(x, Host.FLOOR_Y + 1, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private Optional<DamageKind> dtcDamage(int x, int y, int z) {
        // Reads back the kind of the last damage recorded at the block; an empty Optional means
        // nothing was recorded there.
        return BlockHpApi.damageAt(level, new BlockPos(x, y, z)).map(BlockHpApi.Damage::lastKind);
    }

    private void give(String id, int count) {
        player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id)), count));
    }

    private Matcher info() {
        List<String> out = host.command("/b7arsenal info");
        // The command output lines are joined so a single find can match across them; an assertion
        // failure prints the whole output.
        Matcher m = RANK_AND_RELOAD.matcher(String.join("\n", out));
        assertTrue(m.find(), out.toString());
        return m;
    }

    @Test
    void withoutTheModsNoBridgeRuns() {
        // Not one of the four bridges may report providers or presence when the other mods are
        // absent.
        assertFalse(SkillRanks.hasProviders() || Knowledge.hasProviders() || BlockDamageHooks.present() || CombatHooks.present());
        hold("ridgeway_r700");
        // Yaw 180 fires toward -z, so the stone at z = -6 sits in the line of fire.
        level.setBlockAndUpdate(new BlockPos(0, 66, -6), Blocks.STONE.defaultBlockState());
        fire(180f);
        // Even though the shot hit the stone, no block damage is recorded without the mods.
        assertEquals(Optional.empty(), dtcDamage(0, 66, -6));
    }

    @Test
    @Tag("other-mods")
    void aRankSetInDtcCoreChangesTheGunsStats() throws InterruptedException {
        hold("ridgeway_r700");
        // With the rank still 0, the info reads rank 0 and a baseline reload factor.
        Matcher before = info();
        assertEquals("0", before.group(1));
        Play.rank(SkillRanks.MEASURED_SHOT, 3);
        Matcher after = info();
        assertEquals("3", after.group(1));
        // Rank 3 must raise the reload factor above its rank-0 value.
        assertTrue(Float.parseFloat(after.group(2)) > Float.parseFloat(before.group(2)), after.group(2));
    }

    @Test
    @Tag("other-mods")
    void bulletsHittingBlocksDamageThemInDtcCoreWithTheShotsKind() {
        // Yaw 0 fires toward +z, straight at this block.
        level.setBlockAndUpdate(new BlockPos(0, 66, 6), Blocks.STONE.defaultBlockState());
        hold("ridgeway_r700");
        fire(0f);
        assertEquals(Optional.of(DamageKind.ARMOR_PIERCING), dtcDamage(0, 66, 6));

        // A 3x3 stone wall is placed at z = 3 so that shotgun pellets spreading off the axis still
        // hit blocks; the centre block is the one checked.
        for (int x = -1; x <= 1; x++) for (int y = 65; y <= 67; y++) level.setBlockAndUpdate(new BlockPos(x, y, 3), Blocks.STONE.defaultBlockState());
        hold("brandt_double");
        fire(0f);
        assertEquals(Optional.of(DamageKind.SHOTGUN), dtcDamage(0, 66, 3));
    }

    @Test
    @Tag("other-mods")
    void anExplosionDamagesTheBlocksInItsRadiusInDtcCore() {
        level.setBlockAndUpdate(new BlockPos(0, 66, -5), Blocks.STONE.defaultBlockState());
        // Yaw 180 sends the grenade toward -z, into the stone at z = -5.
        hold("marlow_gl40");
        fire(180f);
        assertEquals(Optional.of(DamageKind.EXPLOSION), dtcDamage(0, 66, -5));
        // The floor next to the impact point is also damaged, while the floor farther away is not.
        assertEquals(Optional.of(DamageKind.EXPLOSION), dtcDamage(0, 64, -4));
        // radius 3: the floor farther off is untouched
        assertEquals(Optional.empty(), dtcDamage(0, 64, -9));
    }

    @Test
    @Tag("other-mods")
    void aRifleHitAtFieldForesight3CallsTheBleedService() throws InterruptedException {
        // A rank of 3 is required for a rifle hit to reach the bleed service.
        Play.rank(SkillRanks.FIELD_FORESIGHT, 3);
        // Yaw 90 fires toward -x, and at z = 0.5 the zombie is on the firing line.
        Zombie zombie = zombieAt(-7.5, 0.5);
        hold("marlow_dmr14");
        fire(90f);
        // The zombie must survive the hit with some health lost, so it is still a living target
        // for the bleed check.
        assertTrue(zombie.isAlive() && zombie.getHealth() < zombie.getMaxHealth());
        assertTrue(CuttingBleedService.bleedTicks(zombie) > 0, "the bleed service got the victim and rank 3");
        zombie.discard();
    }

    @Test
    @Tag("other-mods")
    void whileTheHeavyAttackManagesALivingTargetTheUseKeyDoesNotAim() {
        hold("kessler_kp9");
        Zombie zombie = zombieAt(0.5, 4.5);
        // While the heavy attack is managing a living target, holding use for ten ticks must not
        // send any aim packets.
        HeavyAttackClient.manage(zombie);
        Play.mark();
        KeyMapping use = Minecraft.getInstance().options.keyUse;
        host.client().press(use);
        host.tick(10);
        host.client().release(use);
        host.tick(1);
        // No aim packets at all, neither start nor stop.
        assertEquals(List.of(), Play.sent(AimC2S.class));
        zombie.discard();
        host.client().press(use);
        host.tick(10);
        host.client().release(use);
        host.tick(1);
        // After the zombie is discarded the same press and release sends one aim-start packet and
        // one aim-stop packet.
        assertEquals(List.of(new AimC2S(true), new AimC2S(false)), Play.sent(AimC2S.class));
    }

    @Test
    @Tag("other-mods")
    void sustainedFireRestoresStamina() throws InterruptedException {
        Play.rank(SkillRanks.SUSTAINED_FIRE, 3);
        // Spending 50 stamina leaves room below the maximum, so any restored stamina shows.
        StaminaService.spend(player, 50f);
        Zombie zombie = zombieAt(8.5, 0.5);
        hold("alpenwerk_a3");
        // Yaw -90 fires toward +x, at the zombie at x = 8.5.
        fire(-90f);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // One hit at Sustained Fire 3 restores exactly 2: for example, with a maximum of 100 the
        // player ends at 100 - 50 + 2 = 52.
        assertEquals(StaminaService.MAX - 50f + 2f, StaminaService.stamina(player));
        zombie.discard();
    }

    @Test
    @Tag("other-mods")
    void aKnowledgeLockedGunUnlocksAtItsTierAndCraftsWithTheQualityOfThePoints() {
        // The inventory is cleared, so the quality scan below finds only the guns crafted in this
        // test.
        Play.clearInventory();
        KnowledgeSeries kimme = KnowledgeSeries.byId("kimme_und_korn").orElseThrow();
        // Basilisk 357: kimme_und_korn level 3, tier 3 needs 25 points
        Identifier recipe = B7.id("gun/basilisk_357");
        BlockPos bench = new BlockPos(-3, Host.FLOOR_Y + 1, -3);
        level.setBlockAndUpdate(bench, B7Blocks.bench(BenchType.GUN).get().defaultBlockState());
        // 24 points is one short of the 25 this recipe needs, so the craft request must be
        // refused.
        KnowledgeService.setPoints(player, kimme, 24);
        Play.mark();
        host.useBlock(bench);
        host.sendToServer(new CraftC2S(recipe, 1));
        List<BenchLocksS2C> locks = Play.received(BenchLocksS2C.class);
        // Two lock updates arrive, and the second still lists the recipe as locked.
        assertTrue(locks.size() == 2 && locks.get(1).locked().containsKey(recipe), locks.toString());

        // 40 points reach the row's thresholds 25, 30, 35 and 40: quality 4, paid with 3 more tiers of iron and parts
        KnowledgeService.setPoints(player, kimme, 40);
        // This is the base 6 iron plus 10 per extra tier, for 3 extra tiers: 6 + 3 * 10 = 36,
        // along with 3 mechanical parts.
        give("minecraft:iron_ingot", 6 + 3 * 10);
        give("minecraft:copper_ingot", 1);
        give("b7_survival:mechanical_parts", 3);
        host.sendToServer(new CraftC2S(recipe, 1));
        // At 30 points only the thresholds 25 and 30 are reached, giving quality 2 and one extra
        // tier: 6 + 10 = 16 iron and 1 part.
        KnowledgeService.setPoints(player, kimme, 30);
        give("minecraft:iron_ingot", 6 + 10);
        give("minecraft:copper_ingot", 1);
        give("b7_survival:mechanical_parts", 1);
        host.sendToServer(new CraftC2S(recipe, 1));
        Inventory inventory = player.getInventory();
        List<Integer> qualities = new java.util.ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(BuiltInRegistries.ITEM.getValue(B7.id("basilisk_357")))) qualities.add(B7ArsenalApi.quality(inventory.getItem(i)));
        }
        // Slots are scanned in order, so the quality-4 gun from the first craft comes before the
        // quality-2 one.
        assertEquals(List.of(4, 2), qualities);
        // The menu is closed and the bench removed, so neither is left behind for later tests.
        player.closeContainer();
        level.setBlockAndUpdate(bench, Blocks.AIR.defaultBlockState());
    }
}
