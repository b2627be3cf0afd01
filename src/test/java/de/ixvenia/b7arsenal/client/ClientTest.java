/*
 * Drives the mod's client side through the host's client. It presses and releases keys, moves the
 * mouse, ticks the game, and reads back HUD texts, drawn layers, field of view, camera, sounds and
 * the payloads the client sent. Each test starts empty-handed with a fresh mark. hold gives a gun
 * through the mod's give command, waits for it to be drawn and marks again, so the sent-payload
 * checks count from that point. Remote and server-originated events are fed straight to the client
 * with Network.sendToClient.
 */
package de.ixvenia.b7arsenal.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.input.B7Keys;
import de.ixvenia.b7arsenal.client.render.GunItemExtensions;
import de.ixvenia.b7arsenal.client.screen.RefitScreen;
import de.ixvenia.b7arsenal.client.state.LocalGun;
import de.ixvenia.b7arsenal.client.state.RemoteShooters;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.BenchLocksS2C;
import de.ixvenia.b7arsenal.core.net.ClientCaches;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.core.net.SkillRanksS2C;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.server.Play;
import de.ixvenia.b7arsenal.core.net.CancelReloadC2S;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.InspectC2S;
import de.ixvenia.b7arsenal.core.net.MeleeC2S;
import de.ixvenia.b7arsenal.core.net.ProneC2S;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;
import de.ixvenia.b7arsenal.core.net.ShootC2S;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Client;
import standin.Host;
import standin.Network;

/** The client side of b7_arsenal, driven through the host's client: keys, ticks, frames, payloads. */
class ClientTest {
    /**
     * One host, client and player are shared by all tests. The reset before each test happens in
     * standStill.
     */
    private final Host host = Host.get();
    private final Client client = host.client();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerPlayer player = host.player();

    /**
     * An empty hand and a fresh mark before every test keep the last test's gun and payloads from
     * leaking in.
     */
    @BeforeEach
    void standStill() {
        Play.emptyHanded();
        Play.mark();
    }

    /** The gun in the hand, drawn; full or empty. */
    private void hold(String gun, boolean full) {
        // The command's last argument is the full flag, so false gives the same gun with nothing
        // loaded.
        host.command("/b7arsenal give b7_arsenal:" + gun + " 1 " + full);
        // Twenty ticks let the draw finish before the test acts.
        host.tick(20);
        Play.mark();
    }

    private void tap(KeyMapping key) {
        // One tick passes between press and release, so the client sees the key held for a tick.
        client.press(key);
        host.tick(1);
        client.release(key);
    }

    private List<String> hud() { return client.gui().texts(); }

    @Test
    void theClientRegistrationsRun() {
        // a fresh install binds them to keyboard keys: R, V, H, G, Z, K
        assertEquals(List.of(GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_V, GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_K),
                Stream.of("reload", "fire_mode", "inspect", "melee", "prone", "refit").map(n -> client.key("key.b7_arsenal." + n).getCode()).toList());
        // The gun item must carry the client extensions that render it, and the item-model id
        // b7_arsenal:gun must be registered.
        assertInstanceOf(GunItemExtensions.class, IClientItemExtensions.of(BuiltInRegistries.ITEM.getValue(B7.id("kessler_kp9"))));
        assertTrue(ItemModels.ID_MAPPER.containsKey(B7.id("gun")));
    }

    @Test
    void attackWithALoadedGunShootsTheTargetAndTheHudCountsDown() {
        hold("kessler_kp9", true);
        Zombie zombie = new Zombie(EntityType.ZOMBIE, host.level());
        zombie.setPos(0.5, Host.FLOOR_Y + 1, 6.5);
        host.level().addFreshEntity(zombie);
        // The loaded gun shows 16 before the shot and 15 after it, so one shot takes one round off
        // the HUD count.
        assertTrue(hud().contains("16"), hud().toString());
        float pitch = mc.player.getXRot();

        tap(mc.options.keyAttack);
        host.tick(1);
        assertEquals(1, Play.sent(ShootC2S.class).size());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertTrue(hud().contains("15"), hud().toString());
        // the hit marker (eye level meets the head: the headshot colour) in the crosshair layer; the vanilla crosshair is hidden
        List<GuiGraphicsExtractor.Drawn> drawn = client.gui().drawn();
        // The colour is masked to its low 24 bits, so the alpha byte does not affect the match.
        assertTrue(drawn.stream().anyMatch(d -> B7.id("crosshair").equals(d.layer()) && (d.color() & 0xFFFFFF) == 0xF0A040));
        assertTrue(drawn.stream().noneMatch(d -> VanillaGuiLayers.CROSSHAIR.equals(d.layer())));
        // the recoil kick raised the view; the vanilla attack was cancelled without a swing
        assertTrue(mc.player.getXRot() < pitch, mc.player.getXRot() + " vs " + pitch);
        assertFalse(mc.player.swinging);
        // Discarded so the zombie does not stay in the shared level for later tests.
        zombie.discard();
    }

    @Test
    void withoutAGunTheAttackIsLeftToTheGame() {
        tap(mc.options.keyAttack);
        // Without a gun the vanilla attack runs and swings the arm, unlike the cancelled swing in
        // the loaded case.
        assertTrue(mc.player.swinging);
        assertEquals(List.of(), Play.sent(ShootC2S.class));
    }

    @Test
    void theReloadKeyReloadsWithItsClipAndCuesAndTheHudShowsTheBarUntilTheMagazineIsFull() {
        hold("kessler_kp9", false);
        player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("ammo_9mm")), 30));
        host.tick(1);
        // The empty gun shows 0. The 30 rounds added to the inventory cover a 15-round magazine.
        assertTrue(hud().contains("0"), hud().toString());

        // Sounds are cleared first, so the check below finds only this reload's cues.
        mc.level.sounds.clear();
        tap(B7Keys.RELOAD);
        assertEquals(1, Play.sent(ReloadC2S.class).size());
        assertTrue(hud().contains("Reloading"), hud().toString());
        assertEquals("reload", GunAnimator.currentActionClip(mc.player).name);
        // Forty ticks is enough for this reload to finish, after which the Reloading label is gone
        // and the magazine reads full.
        host.tick(40);
        assertFalse(hud().contains("Reloading"), hud().toString());
        assertTrue(hud().containsAll(List.of("15", "/ 15")), hud().toString());
        List<Identifier> played = mc.level.sounds.stream().map(s -> s.sound().location()).toList();
        assertTrue(played.containsAll(List.of(B7.id("rifle_mag_out"), B7.id("rifle_mag_in"))), played.toString());
    }

    @Test
    void attackWithAnEmptyGunPlaysDryFireAndSendsNoShot() {
        hold("kessler_kp9", false);
        mc.level.sounds.clear();
        tap(mc.options.keyAttack);
        host.tick(1);
        assertEquals(List.of(), Play.sent(ShootC2S.class));
        assertTrue(mc.level.sounds.stream().anyMatch(s -> s.sound().location().equals(B7.id("dry_fire"))), mc.level.sounds.toString());
        assertTrue(hud().contains("No ammo."), hud().toString());
    }

    @Test
    void aimingNarrowsTheFovAndSlowsTheMouse() {
        hold("kessler_kp9", true);
        // This is the hip-fire baseline: the FOV, and how far a 100-unit mouse move turns the view
        // in one tick.
        float hipFov = client.fov();
        float yaw = mc.player.getYRot();
        client.moveMouse(100, 0);
        host.tick(1);
        float hipTurn = mc.player.getYRot() - yaw;

        client.press(mc.options.keyUse);
        host.tick(10);
        // Only one AimC2S(true) is sent over the ten ticks the key is held, not one per tick.
        assertEquals(List.of(new AimC2S(true)), Play.sent(AimC2S.class));
        assertTrue(client.fov() < hipFov, client.fov() + " vs " + hipFov);
        yaw = mc.player.getYRot();
        client.moveMouse(100, 0);
        host.tick(1);
        // The same mouse move now turns the view less than at the hip.
        assertTrue(mc.player.getYRot() - yaw < hipTurn);

        client.release(mc.options.keyUse);
        host.tick(10);
        assertEquals(List.of(new AimC2S(true), new AimC2S(false)), Play.sent(AimC2S.class));
        // Releasing the key restores exactly the hip FOV; the check uses plain equality with no
        // tolerance.
        assertEquals(hipFov, client.fov());
    }

    @Test
    void theWheelCyclesTheZoomOfAMultiZoomScope() {
        hold("alpenwerk_a3", true);
        ItemStack gun = player.getMainHandItem();
        // The multi-zoom scope is fitted directly on the stack before aiming, without the refit
        // screen.
        GunStacks.setAttachments(gun, GunAttachments.NONE.with(AttachmentSlot.SCOPE, B7.id("scope_vantage_lpvo")));
        client.press(mc.options.keyUse);
        host.tick(10);
        float fov = client.fov();
        // While aiming, one wheel step moves the zoom index from 0 to 1 and narrows the FOV. The
        // selected hotbar slot stays at 0, so the scroll did not switch items.
        client.scroll(1);
        host.tick(1);
        assertEquals(1, LocalGun.I.zoomIndex());
        assertTrue(client.fov() < fov);
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        client.release(mc.options.keyUse);
    }

    @Test
    void theActionKeysSendTheirRequests() {
        // with an empty hand the prone key sends nothing and both sides stay standing
        tap(B7Keys.PRONE);
        assertEquals(List.of(), Play.sent(ProneC2S.class));
        assertNotEquals(Pose.SWIMMING, mc.player.getPose());
        assertFalse(Play.shooter().prone());
        hold("alpenwerk_a3", true);
        tap(B7Keys.FIRE_MODE);
        assertEquals(1, Play.sent(FireModeC2S.class).size());
        // One tap switches the mode shown in the HUD to Auto.
        assertTrue(hud().contains("Auto"), hud().toString());
        tap(B7Keys.INSPECT);
        assertEquals(1, Play.sent(InspectC2S.class).size());
        tap(B7Keys.MELEE);
        assertEquals(1, Play.sent(MeleeC2S.class).size());
        tap(B7Keys.PRONE);
        // With a gun in hand, prone sends exactly one ProneC2S(true) and the client player takes
        // the SWIMMING pose.
        assertEquals(List.of(new ProneC2S(true)), Play.sent(ProneC2S.class));
        assertEquals(Pose.SWIMMING, mc.player.getPose());
        // The second tap toggles prone off. Its payload is not checked.
        tap(B7Keys.PRONE);
        // The refit key opens RefitScreen, and a second tap closes it, leaving no screen.
        tap(B7Keys.REFIT);
        assertInstanceOf(RefitScreen.class, mc.gui.screen());
        tap(B7Keys.REFIT);
        assertEquals(null, mc.gui.screen());
    }

    @Test
    void firingDuringATubeReloadCancelsIt() {
        // A pump gun is given empty, with 12-gauge shells in stock for the reload.
        hold("ridgeway_pump87", false);
        player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("ammo_12g")), 10));
        tap(B7Keys.RELOAD);
        // Thirty ticks in, the reload is still running when the attack key is tapped.
        host.tick(30);
        tap(mc.options.keyAttack);
        host.tick(2);
        assertEquals(1, Play.sent(CancelReloadC2S.class).size());
    }

    @Test
    void anotherPlayersGunActionDrivesItsRemoteShooterState() {
        // A second server player holds the gun. The client learns about its reload only from the
        // GunActionS2C packets sent below.
        ServerPlayer other = new ServerPlayer(host.server(), host.level(), "Other", 0);
        other.setPos(3.5, Host.FLOOR_Y + 1, 0.5);
        host.level().addFreshEntity(other);
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id("kessler_kp9"))));

        // RELOAD_START_EMPTY puts the remote state in EMPTY_FEEDING, and RELOAD_CANCEL returns it
        // to NONE.
        Network.sendToClient(player, new GunActionS2C(other.getId(), GunActionS2C.RELOAD_START_EMPTY, 1800, 0));
        // The state is fetched once and read again after the cancel, so it follows later packets
        // rather than being a snapshot.
        ShooterState state = RemoteShooters.provide(other);
        assertEquals(ShooterState.ReloadPhase.EMPTY_FEEDING, state.reloadPhase());
        Network.sendToClient(player, new GunActionS2C(other.getId(), GunActionS2C.RELOAD_CANCEL, 0, 0));
        assertEquals(ShooterState.ReloadPhase.NONE, state.reloadPhase());
        other.discard();
    }

    @Test
    void aBigRecoilShotShakesTheCamera() {
        // A heavy rifle's shot must leave a nonzero camera roll after one tick.
        hold("ridgeway_r700", true);
        tap(mc.options.keyAttack);
        host.tick(1);
        assertNotEquals(0f, client.cameraAngles().getRoll());
    }

    @Test
    void aimingSteadiesTheViewBob() {
        hold("kessler_kp9", true);
        walk(10);
        // Bob is measured after ten ticks of walking at the hip, then again after ten ticks of
        // walking while aiming. Aiming must bring it below a quarter of the hip value.
        float hip = mc.player.avatarState().getInterpolatedBob(1f);
        client.press(mc.options.keyUse);
        walk(10);
        client.release(mc.options.keyUse);
        assertTrue(mc.player.avatarState().getInterpolatedBob(1f) < hip / 4, hip + " vs " + mc.player.avatarState().getInterpolatedBob(1f));
    }

    private void walk(int ticks) {
        // Moves the player 0.1 block along x per tick, so ten ticks cover one block and produce
        // view bob.
        for (int i = 0; i < ticks; i++) {
            mc.player.setPos(mc.player.getX() + 0.1, mc.player.getY(), mc.player.getZ());
            host.tick(1);
        }
    }

    @Test
    void theServersFxAndFeedbackReachTheClientHandlers() {
        // A real entity in the level gives the shot packet a shooter id the client can resolve.
        ServerPlayer other = new ServerPlayer(host.server(), host.level(), "Shooter", 0);
        other.setPos(3.5, Host.FLOOR_Y + 1, 0.5);
        host.level().addFreshEntity(other);
        // The sound, particle and sound-manager logs are cleared, so each check sees only what its
        // own packet caused.
        mc.level.sounds.clear();
        mc.level.particles.clear();
        mc.getSoundManager().played.clear();

        // The shot fx for the kp9 plays its fire sound at once, before any tick.
        Network.sendToClient(player, new ShotFxS2C(other.getId(), B7.id("kessler_kp9"), 3.5, 66.5, 0.5, 0f, 0f, 1f, 7L, 1, 0));
        assertTrue(mc.level.sounds.stream().anyMatch(p -> p.sound().location().equals(B7.id("fire_pistol_9mm"))), mc.level.sounds.toString());
        // An impact on stone spawns stone block particles. The frame after the next tick must draw
        // translucent geometry.
        Network.sendToClient(player, new ImpactFxS2C(List.of(new ImpactFxS2C.Impact(0.5, 65, 3.5, 1, Block.getId(Blocks.STONE.defaultBlockState()), 0))));
        assertTrue(mc.level.particles.stream().anyMatch(p -> p.options() instanceof BlockParticleOption b && b.state().is(Blocks.STONE)));
        host.tick(1);
        assertTrue(client.submitted().submitted.stream().anyMatch(n -> n.type().name().equals("entity_translucent")));
        // This feedback must end with ui_kill as the last sound the sound manager played.
        Network.sendToClient(player, new HitFeedbackS2C(20f, false, true, false));
        assertEquals(B7.id("ui_kill"), mc.getSoundManager().played.getLast().sound().location());
        // Skill ranks and bench locks land in the client caches that SkillRanks.rank and
        // ClientCaches.benchLocks read.
        Network.sendToClient(player, new SkillRanksS2C(Map.of(SkillRanks.MEASURED_SHOT, 2)));
        assertEquals(2, SkillRanks.rank(mc.player, SkillRanks.MEASURED_SHOT));
        Network.sendToClient(player, new BenchLocksS2C(Map.of(B7.id("gun/kessler_kp9"), Component.literal("later"))));
        assertEquals(Set.of(B7.id("gun/kessler_kp9")), ClientCaches.benchLocks().keySet());
        other.discard();
    }
}
