/*
 * Sets up the server gameplay module in init. It registers the config, the loot modifier and
 * shooter tracking, binds each client-to-server packet type to its server handler, and adds
 * game-bus listeners. Per-player shooter state is reset on dimension change, respawn and death,
 * and removed on logout. All shooters and simulated bullets are cleared when the server stops.
 * Each post-phase player tick runs gun handling and skill sync, and each server level tick
 * advances the bullet simulation.
 */
package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.B7Module;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.net.CancelReloadC2S;
import de.ixvenia.b7arsenal.core.net.CraftC2S;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.InspectC2S;
import de.ixvenia.b7arsenal.core.net.MeleeC2S;
import de.ixvenia.b7arsenal.core.net.ProneC2S;
import de.ixvenia.b7arsenal.core.net.RefitC2S;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;
import de.ixvenia.b7arsenal.core.net.ShootC2S;
import de.ixvenia.b7arsenal.server.ballistics.BulletSimulator;
import de.ixvenia.b7arsenal.server.bench.BenchService;
import de.ixvenia.b7arsenal.server.loot.StandaloneLootModifier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Server gameplay module: registers the packet handlers and the server-side event listeners. */
public final class ServerModule implements B7Module {

    @Override
    public void init(IEventBus modBus, ModContainer container) {
        ServerGameplayConfig.register(container);
        StandaloneLootModifier.register(modBus);
        Shooters.install();

        // Each packet type is bound to exactly one server handler; the reload and cancel packets
        // both go to ReloadService.
        B7Network.onServer(ShootC2S.TYPE, ShootService::handle);
        B7Network.onServer(ReloadC2S.TYPE, ReloadService::handle);
        B7Network.onServer(CancelReloadC2S.TYPE, ReloadService::handleCancel);
        B7Network.onServer(FireModeC2S.TYPE, HandlingService::handleFireMode);
        B7Network.onServer(AimC2S.TYPE, HandlingService::handleAim);
        B7Network.onServer(MeleeC2S.TYPE, HandlingService::handleMelee);
        B7Network.onServer(InspectC2S.TYPE, HandlingService::handleInspect);
        B7Network.onServer(ProneC2S.TYPE, HandlingService::handleProne);
        B7Network.onServer(CraftC2S.TYPE, BenchService::handleCraft);
        B7Network.onServer(RefitC2S.TYPE, RefitService::handle);

        var bus = NeoForge.EVENT_BUS;
        bus.addListener(PlayerTickEvent.Post.class, ServerModule::onPlayerTick);
        bus.addListener(LevelTickEvent.Post.class, ServerModule::onLevelTick);
        // Login and respawn call SkillSync.tick with true, while the regular player tick passes
        // false.
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) SkillSync.tick(sp, true);
        });
        // Logout removes the player's state from the shooter, handling and skill services, unlike
        // reset, which keeps an entry for a player who stays online.
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                Shooters.remove(sp);
                HandlingService.clearMovement(sp);
                SkillSync.forget(sp);
            }
        });
        bus.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) Shooters.reset(sp);
        });
        bus.addListener(PlayerEvent.PlayerRespawnEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                Shooters.reset(sp);
                SkillSync.tick(sp, true);
            }
        });
        // Only ServerPlayer deaths reset shooter state; other living entities are ignored here.
        bus.addListener(LivingDeathEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) Shooters.reset(sp);
        });
        bus.addListener(LivingIncomingDamageEvent.class, SkillEffects::onIncomingDamage);
        bus.addListener(PlayerContainerEvent.Open.class, BenchService::onOpen);
        bus.addListener(PlayerInteractEvent.RightClickItem.class, GuardEvents::onRightClickItem);
        bus.addListener(AnvilUpdateEvent.class, GuardEvents::onAnvil);
        bus.addListener(RegisterCommandsEvent.class, B7Commands::register);
        // Clearing on stop keeps bullets and shooter state from carrying into a later server start
        // in the same process.
        bus.addListener(ServerStoppedEvent.class, e -> {
            BulletSimulator.clearAll();
            Shooters.clear();
        });

        B7.LOG.info("[B7 Arsenal] server gameplay module ready");
    }

    private static void onPlayerTick(PlayerTickEvent.Post e) {
        // Only server players are ticked, in the Post phase of each player tick.
        if (e.getEntity() instanceof ServerPlayer sp) {
            // one failing player must not stall everyone's gun handling
            try {
                HandlingService.tick(sp);
                SkillSync.tick(sp, false);
            } catch (RuntimeException ex) {
                B7.LOG.error(
                        "[B7 Arsenal] player gun tick failed for {}", sp.getScoreboardName(), ex);
            }
        }
    }

    private static void onLevelTick(LevelTickEvent.Post e) {
        // Client levels are skipped; only ServerLevel instances advance bullets.
        if (e.getLevel() instanceof ServerLevel level) BulletSimulator.tickLevel(level);
    }
}
