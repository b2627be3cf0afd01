package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.api.event.GunCadenceEvent;
import de.ixvenia.b7arsenal.api.event.GunFireEvent;
import de.ixvenia.b7arsenal.api.event.GunProjectileEvent;
import de.ixvenia.b7arsenal.api.event.GunReloadEvent;
import de.ixvenia.b7arsenal.api.event.GunSpreadEvent;
import de.ixvenia.b7arsenal.api.event.GunTriggerEvent;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.gun.ShotSpread;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.ShootC2S;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.server.ballistics.Bullet;
import de.ixvenia.b7arsenal.server.ballistics.BulletSimulator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Authoritative server-side shot: runs the gates, spends the round, spawns
 * server bullets and sends the shot fx to nearby players.
 *
 * <p>Gates (in this order): draw/melee, running reload, bolt cycle, trigger
 * event, overheat, burst count and cadence interval (×(1−fireRateTolerance)),
 * broken gun, unchambered manual action, ammo, {@link GunFireEvent.Pre}. Then
 * per pellet a cancelable {@link GunProjectileEvent} and the bullet spawn, and
 * finally {@link GunFireEvent.Post}.
 */
public final class ShootService {

    private ShootService() {}

    static void handle(final ShootC2S packet, final IPayloadContext ctx) {
        ServerPlayer p = B7Network.player(ctx);
        // Dead players and spectators are ignored without deny feedback.
        if (p == null || !p.isAlive() || p.isSpectator()) return;
        ItemStack stack = p.getMainHandItem();
        GunDef def = Defs.gun(stack);
        if (def == null) return;
        ServerShooter sh = Shooters.get(p);
        // Syncing first lets a slot change reset or rebind shooter state before the gates read it.
        HandlingService.syncHeld(sh); // sync the held slot before the gates check it
        fire(sh, stack, def, packet, ServerShooter.now());
    }

    private static void fire(final ServerShooter sh, final ItemStack stack, final GunDef def, final ShootC2S packet, final long now) {
        ServerPlayer p = sh.player;
        // Drawing or a melee swing blocks fire
        if (sh.drawing(now) || sh.meleeBusy(now)) {
            GunActions.deny(p, GunActions.DENY_BUSY);
            return;
        }
        // A running reload: only an interruptible (tube) reload with rounds
        // loaded is cancelled by the shot; otherwise fire is denied
        ServerShooter.Reload reload = sh.reload;
        if (reload != null) {
            GunState st = GunStacks.state(stack);
            // With no round loaded, cancelling the reload would leave nothing to fire, so fire is
            // denied and the reload keeps running.
            if (!reload.interruptible() || st.totalRounds() <= 0) {
                GunActions.deny(p, GunActions.DENY_BUSY);
                return;
            }
            ReloadService.cancel(sh, GunReloadEvent.Reason.SHOT, true);
        }
        // A cycling bolt blocks fire
        if (sh.boltCycling(now)) {
            GunActions.deny(p, GunActions.DENY_BUSY);
            return;
        }
        // Addon veto: a cancelled trigger event drops the shot without feedback
        if (NeoForge.EVENT_BUS.post(new GunTriggerEvent(p, stack, LogicalSide.SERVER, false)).isCanceled()) {
            return;
        }
        GunStats st = sh.stats();
        if (st == null) return;
        // Overheat lockout
        if (sh.overheated(now)) {
            GunActions.deny(p, GunActions.DENY_OVERHEAT, Component.translatable("hud.b7_arsenal.overheat"));
            return;
        }
        // Flag bit 4 marks a continued round of the same trigger pull; bit 1 is the sneak flag
        // read further down.
        boolean another = (packet.flags() & ShootC2S.BURST_FOLLOW) != 0;
        // Effective cadence = base interval divided by the heat rpm factor (rpmMin/Max)
        float rpmFactor = def.heat == null ? 1.0f : Mth.lerp(sh.heatFraction(), def.heat.rpmMin(), def.heat.rpmMax());
        // The 0.05 floor caps the speed-up at 20× and keeps a zero factor from dividing by zero.
        // Example: 100 ms with factor 2 gives 50 ms.
        float intervalMs = st.intervalMs / Math.max(0.05f, rpmFactor);
        float burstMs = st.burstIntervalMs / Math.max(0.05f, rpmFactor);
        // Addon hook: the final intervals can be adjusted
        GunCadenceEvent cadence = NeoForge.EVENT_BUS.post(
                new GunCadenceEvent(p, stack, LogicalSide.SERVER, intervalMs, burstMs));
        // Burst: a continued round needs the burst interval, the first round of a
        // pull also the burst cooldown; past the burst count (unless continuous)
        // no further round is allowed.
        float required;
        if (st.mode == FireMode.BURST) {
            if (another) {
                // burstShots counts the rounds already fired in this pull, so with burstCount 3
                // the fourth continued round is denied.
                if (!st.burstContinuous && sh.burstShots >= st.burstCount) {
                    GunActions.deny(p, GunActions.DENY_CADENCE);
                    return;
                }
                required = cadence.burstIntervalMs();
            } else {
                // The first round of a pull waits for the longer of the burst interval and the
                // cooldown, e.g. max(60, 250) = 250 ms.
                required = Math.max(cadence.burstIntervalMs(), st.burstCooldownMs);
            }
        } else {
            required = cadence.intervalMs();
        }
        // Interval gate with tolerance; the carry from the previous shot counts in
        double tolerance = B7Config.num(B7Config.SERVER.fireRateTolerance, 0.25);
        // Example: required 100 ms, tolerance 0.25, carry 0 → a shot at 75 ms is accepted, one at
        // 74 ms is denied.
        double elapsed = (now - sh.lastShotMs) + sh.cadenceCarryMs;
        if (elapsed < required * (1.0 - tolerance)) {
            GunActions.deny(p, GunActions.DENY_CADENCE);
            return;
        }
        GunState gs = GunStacks.state(stack);
        boolean liveFed = def.reload.type() == GunDef.ReloadType.INVENTORY;
        // A broken gun only dry-fires
        if (GunStacks.isBroken(stack)) {
            dry(p, stack);
            GunActions.deny(p, GunActions.DENY_BROKEN,
                    Component.translatable("message.b7_arsenal.broken"));
            return;
        }
        // Manual action with rounds but nothing chambered: cycle the bolt instead
        if (def.action == GunDef.Action.MANUAL && !gs.chambered() && gs.ammo() > 0) {
            HandlingService.startBolt(sh, st, now);
            GunActions.deny(p, GunActions.DENY_BUSY);
            return;
        }
        // Out of ammo: dry-fire
        if (liveFed
                ? AmmoStore.available(p, def) <= 0
                : def.action == GunDef.Action.MANUAL
                ? !gs.chambered()
                : gs.totalRounds() <= 0) {
            dry(p, stack);
            GunActions.deny(p, GunActions.DENY_NO_AMMO);
            return;
        }
        // Addon veto before the round is spent
        GunFireEvent.Pre pre = NeoForge.EVENT_BUS.post(
                new GunFireEvent.Pre(p, stack, LogicalSide.SERVER, false, packet.seq(), st.pellets));
        if (pre.isCanceled()) {
            dry(p, stack);
            if (pre.denyMessage() != null) {
                GunActions.deny(p, GunActions.DENY_EVENT, pre.denyMessage());
            } else {
                GunActions.deny(p, GunActions.DENY_EVENT);
            }
            return;
        }
        // Carry the over/undershoot into the next interval, clamped to [-required, required/2]
        sh.cadenceCarryMs = Math.max(-required,
                Math.min(required * 0.5, elapsed - required));
        sh.lastShotMs = now;
        // A new pull resets the count to 1; non-burst modes keep it at 0.
        sh.burstShots = st.mode == FireMode.BURST ? (another ? sh.burstShots + 1 : 1) : 0;
        // Spend the round
        if (liveFed) {
            AmmoStore.takeFor(p, def, 1);
        } else switch (def.action) {
            // An open bolt has no chamber and feeds straight from the magazine.
            case OPEN_BOLT -> gs = gs.withAmmo(gs.ammo() - 1);
            case MANUAL -> gs = gs.withChambered(false); // the bolt cycle rechambers
            default -> {
                // Fire the chambered round (or one from the magazine), then chamber the next
                if (gs.chambered()) gs = gs.withChambered(false);
                else gs = gs.withAmmo(gs.ammo() - 1);
                // The next round is moved from the magazine into the chamber, so ammo counts only
                // the rounds outside it.
                if (gs.ammo() > 0) gs = gs.withAmmo(gs.ammo() - 1).withChambered(true);
            }
        }
        // An inventory-fed gun keeps no round state on the stack; its rounds come from AmmoStore.
        if (!liveFed) GunStacks.setState(stack, gs);
        // Read after the round is spent, so 0 here means this was the last round.
        int reserve = liveFed ? AmmoStore.available(p, def) : gs.totalRounds();
        boolean sneaking = (packet.flags() & ShootC2S.SNEAKING) != 0 || p.isShiftKeyDown();
        boolean prone = sh.prone;
        // Aim progress: the client's value (the server's if it is not a number), at most 0.25 ahead of the server's
        float aim = Float.isNaN(packet.aimProgress()) ? sh.aimProgress() : packet.aimProgress();
        float ads = sh.aiming ? Math.max(0f, Math.min(1f, Math.min(aim, sh.aimProgress() + 0.25f))) : 0f;
        // Hip spread blended toward the aimed spread, scaled by heat
        float spreadDeg = ShotSpread.base(st, ads, prone, sneaking, sh.moving);
        if (def.heat != null) spreadDeg *= Mth.lerp(sh.heatFraction(), def.heat.spreadMin(), def.heat.spreadMax());
        // Skill effects (bloom, control rig) on the spread
        long gt = p.level().getGameTime();
        spreadDeg = SkillEffects.shotSpread(sh, st, spreadDeg, gt);
        // Addon hook: the final cone, with the stance actually used above
        ShooterState.Stance stance = ads > 0.5f ? ShooterState.Stance.AIM
                : prone ? ShooterState.Stance.PRONE
                : sneaking ? ShooterState.Stance.SNEAK
                : sh.moving ? ShooterState.Stance.MOVE : ShooterState.Stance.STAND;
        spreadDeg = NeoForge.EVENT_BUS.post(
                new GunSpreadEvent(p, stack, LogicalSide.SERVER, stance, spreadDeg)).spreadDeg();
        // Direction from the packet; the server rotation on non-finite input
        float yaw = packet.yaw(), pitch = Mth.clamp(packet.pitch(), -90f, 90f);
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch)) {
            yaw = p.getYRot();
            pitch = p.getXRot();
        }
        // Derived from the player UUID and shot sequence, so pellet i always gets the same
        // direction for the same shot. The same seed goes out in the fx packet.
        long seed = ShotSpread.seed(p.getUUID(), packet.seq());
        Vec3 eye = p.getEyePosition();
        ServerLevel level = p.level();
        BulletSimulator sim = BulletSimulator.of(level);
        // Bullets get a copy taken before wear is applied below, so later changes to the held
        // stack do not reach them.
        ItemStack hitStack = stack.copy();
        Identifier gunKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        int pellets = pre.pellets(); // addon may have changed the pellet count
        // Kill-chain bonus raises the near damage; damage is split across pellets
        float bonus = SkillEffects.killBonus(sh, st, gt);
        float bulletNear = bonus > 0f ? st.nearDamage(bonus) : st.nearDamage;
        float headshot = SkillEffects.headshot(p, st);
        // Example: 60 near damage over 6 pellets is 10 per pellet. The Math.max guard keeps zero
        // pellets from dividing by zero.
        float dmgNear = bulletNear / Math.max(1, pellets);
        float blockDmg = st.blockDamage / Math.max(1, pellets);
        // Holds only ids the simulator accepted, so it can be shorter than the pellet count.
        List<Long> bulletIds = new ArrayList<>(pellets);
        boolean fireBlock = def.projectile.igniteBlock();
        for (int i = 0; i < pellets; i++) {
            Vec3 d = ShotSpread.pellet(yaw, pitch, spreadDeg, seed, i);
            // Addon hook: direction and bullet stats per pellet
            GunProjectileEvent proj = new GunProjectileEvent(p, stack, packet.seq(), i, pellets,
                    eye, d, dmgNear, st.speed, st.gravity, headshot, st.armorPen, st.knockback, st.pierce);
            NeoForge.EVENT_BUS.post(proj);
            // A dropped pellet still counts in the pellet total sent in the fx packet and the Post
            // event.
            if (proj.isCanceled()) continue; // dropped pellet: no bullet
            long id = BulletSimulator.newId();
            Bullet b = new Bullet(id, gunKey, def.ammo, hitStack, p, def, packet.seq(), i, pellets, st.quality,
                    eye, proj.direction(), proj.speed, st.life, proj.baseDamage, st.rangeScale,
                    proj.headshotMultiplier, proj.armorPenetration, proj.knockback,
                    blockDmg, proj.gravity, st.drag, proj.pierce,
                    st.explosive, st.igniteEntity, fireBlock, def.projectile.igniteTime(), bulletNear);
            b.skillRank = st.familyRank;
            b.armorIgnore = st.armorIgnore;
            if (sim.add(b)) bulletIds.add(id);
        }
        // Wear and heat
        GunStacks.wear(stack, 1);
        if (def.heat != null) {
            // The cap is at least 1, so a def with max 0 still overheats after reaching 1.
            sh.heatMax = Math.max(1f, def.heat.max());
            sh.heatValue = Math.min(sh.heatMax, sh.heatValue + def.heat.perShot());
            sh.lastHeatShotMs = now;
            if (sh.heatValue >= sh.heatMax) { // overheat: lockout timer starts
                sh.overheatUntilMs = now + (long) def.heat.overheatTimeMs();
            }
        }
        // Fx flags: 1 silenced, 2 tracer, 4 last round, 8 explosive
        int flags = 0;
        if (st.silenced) flags |= ShotFxS2C.SILENCED;
        int iv = def.projectile.tracerInterval();
        // Example: interval 3 marks shots with seq 0, 4, 8…; 0 or less marks every shot. floorMod
        // keeps negative seq values in range.
        if (def.projectile.hasTracer() && (iv <= 0 || Math.floorMod(packet.seq(), iv + 1) == 0)) {
            flags |= ShotFxS2C.TRACER;
        }
        if (reserve == 0) flags |= ShotFxS2C.LAST_ROUND;
        if (st.explosive) flags |= ShotFxS2C.EXPLOSIVE;
        // Hearing range: configured range × gun factor + modifier, scaled, at least 8 blocks
        double hearing = (st.silenced ? B7Config.num(ServerGameplayConfig.INSTANCE.silencedSoundRange, 28.0) * def.soundRange.silenced()
                : B7Config.num(ServerGameplayConfig.INSTANCE.fireSoundRange, 128.0) * def.soundRange.fire()) + st.soundRangeAdd;
        // Example: unsilenced, factor 1, no modifier, scale 1 → 128 blocks; the result is never
        // below 8.
        double soundRange = Math.max(8.0, hearing * B7Config.num(B7Config.SERVER.soundDistanceScale, 1.0));
        PacketDistributor.sendToPlayersNear(level, p, eye.x, eye.y, eye.z, soundRange,
                new ShotFxS2C(p.getId(), gunKey, eye.x, eye.y, eye.z, yaw, pitch, spreadDeg, seed, pellets, flags));
        // Public post-fire signal with the remaining rounds and the spawned bullet ids
        NeoForge.EVENT_BUS.post(new GunFireEvent.Post(
                p, stack, LogicalSide.SERVER, false, packet.seq(), pellets, 1, reserve, bulletIds));
        // Manual action: start the bolt cycle when rounds remain
        if (def.action == GunDef.Action.MANUAL && !liveFed) {
            GunState after = GunStacks.state(stack);
            if (after.ammo() > 0) HandlingService.startBolt(sh, st, now);
        }
    }

    /** Dry-fire feedback to other players. */
    private static void dry(ServerPlayer p, ItemStack stack) {
        GunActions.others(p, GunActionS2C.DRY_FIRE, 0L, 0);
    }
}
