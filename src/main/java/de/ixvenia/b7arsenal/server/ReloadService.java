/*
 * Runs server-side reloads of the held gun as a time-driven state machine kept in
 * ServerShooter.reload. start checks the gun, posts a cancellable Start event, picks a clip,
 * magazine or tube path and stores absolute feed and end times in milliseconds. tick, given the
 * current time, takes ammo from the inventory once the feed time passes and completes the reload
 * once the end time passes; tube reloads move through INTRO, LOOP and END steps and feed one round
 * per step. finish and cancel both clear sh.reload and post an End event, and start refuses while
 * a reload is stored.
 */
package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.event.GunReloadEvent;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.net.CancelReloadC2S;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server reload state machine for magazine, clip and tube reloads. Tube reloads run as a
 *  data-driven intro/loop/end sequence; an empty chambered gun uses a separate intro that
 *  loads its first round straight into the chamber. */
public final class ReloadService {

    private ReloadService() {}

    /**
     * Dead or unresolved players are ignored. HandlingService.syncHeld runs before start, so start
     * reads the shooter after that sync.
     */
    static void handle(ReloadC2S p, IPayloadContext ctx) {
        var player = B7Network.player(ctx);
        if (player == null || !player.isAlive()) return;
        var sh = Shooters.get(player);
        HandlingService.syncHeld(sh);
        start(sh, ServerShooter.now());
    }

    /**
     * Unlike handle, this does not check isAlive, so a cancel is accepted from a dead player as
     * long as a reload is stored.
     */
    static void handleCancel(CancelReloadC2S p, IPayloadContext ctx) {
        var player = B7Network.player(ctx);
        if (player == null) return;
        var sh = Shooters.get(player);
        if (sh.reload != null) cancel(sh, GunReloadEvent.Reason.CANCELLED, true);
    }

    // ---------- entry points

    private static float sec(float seconds, float speed) { return seconds * 1000f / Math.max(0.05f, speed); }

    /** Returns whether a reload actually started. */
    public static boolean start(ServerShooter sh, long now) {
        var player = sh.player;
        ItemStack stack = player.getMainHandItem();
        GunDef def = Defs.gun(stack);
        // A running reload is never restarted or replaced; the caller gets false.
        if (def == null || sh.reload != null) return false;
        // INVENTORY-style guns are not reloaded through this service
        if (def.reload.type() == GunDef.ReloadType.INVENTORY) return false;
        // The player is told the gun is busy while drawing, bolt cycling or melee is in progress,
        // and no reload state is created.
        if (sh.drawing(now) || sh.boltCycling(now) || sh.meleeBusy(now)) {
            GunActions.deny(player, GunActions.DENY_BUSY);
            return false;
        }

        GunStats gs = sh.stats();
        if (gs == null) return false;
        GunState st = GunStacks.state(stack);
        int capacity = gs.capacity;
        // The gun counts as full when the magazine is at capacity, unless it uses a chamber that
        // is empty; capacity 0 counts as full whatever the chamber holds. Example: capacity 5,
        // ammo 5, chamber empty is not full, so the reload goes ahead to fill the chamber.
        if (st.ammo() >= capacity && (!def.usesChamber() || st.chambered() || capacity == 0)) {
            GunActions.deny(player, GunActions.DENY_FULL);
            return false;
        }
        int available = AmmoStore.available(player, def);
        if (available <= 0) {
            GunActions.deny(player, GunActions.DENY_NO_AMMO, Component.translatable("message.b7_arsenal.no_ammo"));
            return false;
        }

        // For chambered guns "empty" means the chamber is empty, otherwise an empty magazine. It
        // selects the empty reload speed and phase, the empty animation and the chambering tube
        // intro.
        boolean empty = def.usesChamber() ? !st.chambered() : st.ammo() == 0;
        // Listeners can cancel the reload, which denies it, or scale its speed through
        // speedMultiplier.
        var startEv = NeoForge.EVENT_BUS.post(
                new GunReloadEvent.Start(player, stack, LogicalSide.SERVER, false, empty));
        if (startEv.isCanceled()) {
            GunActions.deny(player, GunActions.DENY_EVENT);
            return false;
        }
        float speedMul = startEv.speedMultiplier();
        // Clip and tube timings divide by this combined speed. Magazine timings divide only by
        // speedMul, because the fallback phase already divides by gs.reloadSpeed.
        float speed = gs.reloadSpeed(empty) * speedMul;
        // The slot and item are recorded so that tick can cancel the reload when the player
        // switches away.
        int slot = player.getInventory().getSelectedSlot();
        sh.aiming = false;

        var rt = def.reload.type();
        if (rt == GunDef.ReloadType.CLIP) {
            var clip = def.reload.clip();
            // A full clip load needs an empty magazine and at least a full capacity in the
            // inventory. Example: capacity 5, ammo 0, available 7 loads the clip; with available 4
            // it falls through to a tube or magazine reload.
            if (clip != null && st.ammo() == 0 && available >= capacity) {
                var r = new ServerShooter.Reload(ServerShooter.Reload.Kind.CLIP, empty, speed, slot, stack.getItem(), now);
                // sec turns seconds into milliseconds divided by speed, with speed floored at
                // 0.05. Example: 2 s at speed 1.25 is 1600 ms after now.
                r.feedAtMs = now + (long) sec(clip.loadFeed(), speed);
                r.endAtMs = now + (long) sec(clip.load(), speed);
                sh.reload = r;
                GunActions.all(player, GunActionS2C.CLIP_LOAD, r.endAtMs - now, capacity);
                return true;
            }
            // partially loaded clip guns: treat as magazine reload (or tube top-up)
            if (def.reload.tube() != null) return startTube(sh, stack, def, false, speed, slot, now);
            return startMagazine(sh, stack, gs, def, empty, speedMul, speed, slot, now);
        }
        // A TUBE gun without tube data falls through to a magazine reload.
        if (rt == GunDef.ReloadType.TUBE && def.reload.tube() != null) {
            return startTube(sh, stack, def, empty, speed, slot, now);
        }
        return startMagazine(sh, stack, gs, def, empty, speedMul, speed, slot, now);
    }

    private static boolean startMagazine(ServerShooter sh, ItemStack stack, GunStats gs, GunDef def,
                                         boolean empty, float speedMul, float speed, int slot, long now) {
        var phase = gs.reloadPhase(empty);
        // When the stats give no phase, feed is 1/reloadSpeed seconds and total is 1.5/reloadSpeed
        // seconds. Example: reloadSpeed 2 gives a feed at 0.5 s and an end at 0.75 s.
        if (phase == null) phase = new GunDef.Phase(1f / gs.reloadSpeed(empty), 1.5f / gs.reloadSpeed(empty));
        var r = new ServerShooter.Reload(ServerShooter.Reload.Kind.MAGAZINE, empty, speed, slot, stack.getItem(), now);
        r.feedAtMs = now + (long) sec(phase.feed(), speedMul);
        // The end is never earlier than the feed, even when a phase's total is shorter than its
        // feed.
        r.endAtMs = now + (long) sec(Math.max(phase.total(), phase.feed()), speedMul);
        sh.reload = r;
        GunActions.all(sh.player, empty ? GunActionS2C.RELOAD_START_EMPTY : GunActionS2C.RELOAD_START, r.endAtMs - now, 0);
        return true;
    }

    private static boolean startTube(ServerShooter sh, ItemStack stack, GunDef def,
                                     boolean empty, float speed, int slot, long now) {
        var tube = def.reload.tube();
        var r = new ServerShooter.Reload(ServerShooter.Reload.Kind.TUBE, empty, speed, slot, stack.getItem(), now);
        // Every action other than MANUAL uses the semi variants of the empty intro; a NaN value
        // means no semi variant and falls back to the plain one.
        boolean semi = def.action != GunDef.Action.MANUAL;
        float intro;
        float feedTime = 0;
        if (empty && def.usesChamber()) {
            // empty tube gun: the intro feeds one round straight into the chamber
            intro = semi && !Float.isNaN(tube.introEmptySemi()) ? tube.introEmptySemi() : tube.introEmpty();
            // The feed time is clamped to the intro length, so the round is fed within the intro.
            feedTime = Math.min(semi && !Float.isNaN(tube.introEmptyFeedSemi())
                    ? tube.introEmptyFeedSemi() : tube.introEmptyFeed(), intro);
            r.introChambers = true;
        } else {
            intro = tube.intro();
        }
        r.step = ServerShooter.Reload.TubeStep.INTRO;
        r.stepStartMs = now;
        r.stepEndMs = now + (long) sec(intro, speed);
        // An intro that does not chamber has no feed: MAX_VALUE and stepFed true skip it, so the
        // first round comes in the first LOOP step.
        r.stepFeedAtMs = r.introChambers ? now + (long) sec(feedTime, speed) : Long.MAX_VALUE;
        r.stepFed = !r.introChambers;
        // For tube reloads endAtMs always follows the end of the current step, not of the whole
        // reload.
        r.endAtMs = r.stepEndMs;
        sh.reload = r;
        GunActions.all(sh.player, r.introChambers ? GunActionS2C.RELOAD_START_EMPTY : GunActionS2C.RELOAD_START, r.stepEndMs - now, 0);
        return true;
    }

    // ---------- tick

    static void tick(ServerShooter sh, long now) {
        var r = sh.reload;
        if (r == null) return;
        var player = sh.player;
        ItemStack stack = player.getMainHandItem();
        GunDef def = Defs.gun(stack);
        // The reload cancels as SWITCHED when the main hand holds no gun, a different item type,
        // or the selected slot has changed. Only the Item is compared, not the stack.
        if (def == null || stack.getItem() != r.item
                || player.getInventory().getSelectedSlot() != r.slot) {
            cancel(sh, GunReloadEvent.Reason.SWITCHED, true);
            return;
        }
        // Sprinting cancels only on the tick it begins (wasSprinting false) and only when the
        // config allows it. Magazine and clip reloads are spared once they are past their feed,
        // while tube reloads are never spared.
        if (player.isSprinting() && !sh.wasSprinting
                && B7Config.on(ServerGameplayConfig.INSTANCE.sprintCancelsReload, true)
                && (!r.pastFeed() || r.kind == ServerShooter.Reload.Kind.TUBE)) {
            cancel(sh, GunReloadEvent.Reason.CANCELLED, true);
            return;
        }

        switch (r.kind) {
            case MAGAZINE, CLIP -> {
                if (!r.fed && now >= r.feedAtMs) {
                    // The feed runs at most once because feedMagazine sets r.fed. A false result
                    // means finish or cancel has already cleared sh.reload.
                    if (!feedMagazine(sh, stack, def, r)) return; // reload already ended at the feed
                }
                if (now >= r.endAtMs) {
                    // Clips chamber only at the end; an empty magazine reload has already
                    // chambered at the feed.
                    if (r.kind == ServerShooter.Reload.Kind.CLIP) {
                        chamberIfNeeded(stack, def);
                    }
                    // Only magazine reloads send RELOAD_END here; clip loads send nothing at
                    // completion.
                    finish(sh, stack, GunReloadEvent.Reason.COMPLETED);
                    if (r.kind == ServerShooter.Reload.Kind.MAGAZINE) {
                        GunActions.all(player, GunActionS2C.RELOAD_END, 0, GunStacks.state(stack).totalRounds());
                    }
                }
            }
            case TUBE -> tickTube(sh, stack, def, r, now);
            default -> {}
        }
    }

    /** Common mag/clip: fill reserve from inventory. False = the reload ended here (cancelled or no ammo). */
    private static boolean feedMagazine(ServerShooter sh, ItemStack stack, GunDef def, ServerShooter.Reload r) {
        // desired is floored at 0, so an overfilled magazine asks for nothing. The event is
        // offered min(desired, available), and the rounds it returns are clamped to desired again.
        // Example: capacity 30, ammo 5, available 12 gives an offer of 12, takes 12 and leaves
        // ammo 17.
        var player = sh.player;
        GunState st = GunStacks.state(stack);
        int desired = Math.max(0, GunStacks.capacity(stack, def) - st.ammo());
        int available = AmmoStore.available(player, def);

        var feed = NeoForge.EVENT_BUS.post(
                new GunReloadEvent.Feed(player, stack, Math.min(desired, available)));
        if (feed.isCanceled()) {
            cancel(sh, GunReloadEvent.Reason.CANCELLED, true);
            return false;
        }
        int take = Math.min(desired, feed.rounds());
        int taken = AmmoStore.takeFor(player, def, take);

        // The ammo count grows by what AmmoStore actually took, which can be less than take.
        st = st.withAmmo(st.ammo() + taken);
        // empty-gun magazine reload chambers a round directly; clips chamber at the end of the reload
        if (r.empty && def.usesChamber() && !st.chambered() && st.ammo() > 0
                && r.kind == ServerShooter.Reload.Kind.MAGAZINE) {
            st = st.withAmmo(st.ammo() - 1).withChambered(true);
        }
        GunStacks.setState(stack, st);
        r.fed = true;
        GunActions.all(player, GunActionS2C.RELOAD_FEED, 0, st.totalRounds());

        // The state and RELOAD_FEED are still sent before the reload ends on NO_AMMO. If a
        // listener set the rounds to 0, nothing is taken but the reload still runs to its normal
        // end.
        if (taken <= 0 && feed.rounds() > 0) {
            // nothing could be taken from the inventory: end the reload
            finish(sh, stack, GunReloadEvent.Reason.NO_AMMO);
            return false;
        }
        return true;
    }

    /**
     * Moves one round from the magazine into an empty chamber; this does nothing for unchambered
     * guns, full chambers or an empty magazine.
     */
    private static void chamberIfNeeded(ItemStack stack, GunDef def) {
        GunState st = GunStacks.state(stack);
        if (def.usesChamber() && !st.chambered() && st.ammo() > 0) {
            GunStacks.setState(stack, st.withAmmo(st.ammo() - 1).withChambered(true));
        }
    }

    private static void tickTube(ServerShooter sh, ItemStack stack, GunDef def, ServerShooter.Reload r, long now) {
        var player = sh.player;
        var tube = def.reload.tube();
        // Tube data that is gone mid-reload ends the reload as COMPLETED.
        if (tube == null) { finish(sh, stack, GunReloadEvent.Reason.COMPLETED); return; }
        int capacity = GunStacks.capacity(stack, def);

        if (!r.stepFed && now >= r.stepFeedAtMs) {
            // stepFed is set before the event, so a cancelled or failed feed is not retried within
            // the same step.
            r.stepFed = true;
            var feed = NeoForge.EVENT_BUS.post(new GunReloadEvent.Feed(player, stack, 1));
            if (feed.isCanceled()) {
                cancel(sh, GunReloadEvent.Reason.CANCELLED, true);
                return;
            }
            int taken = AmmoStore.takeFor(player, def, Math.min(1, feed.rounds()));
            GunState st = GunStacks.state(stack);
            if (taken > 0) {
                // The chambering round does not raise the ammo count, so the tube still has room
                // for the loop steps.
                if (r.step == ServerShooter.Reload.TubeStep.INTRO && r.introChambers
                        && def.usesChamber() && !st.chambered()) {
                    // the empty-gun intro's single round goes straight into the chamber
                    st = st.withChambered(true);
                } else {
                    // The ammo count is capped at capacity even if more was taken.
                    st = st.withAmmo(Math.min(capacity, st.ammo() + taken));
                }
                GunStacks.setState(stack, st);
                GunActions.all(player, GunActionS2C.RELOAD_FEED, 0, st.totalRounds());
            } else {
                // With no round taken, the loop stops at the next step boundary rather than right
                // away.
                r.stopRequested = true;
            }
        }

        // Step changes happen only once the current step has run its full time.
        if (now < r.stepEndMs) return;

        GunState st = GunStacks.state(stack);
        switch (r.step) {
            case INTRO, LOOP -> {
                // Looping goes on while no stop was asked for, the tube is below capacity and the
                // inventory still holds ammo. Example: capacity 4 with ammo 3 runs one more loop;
                // at 4 it moves to END.
                boolean more = !r.stopRequested && st.ammo() < capacity
                        && AmmoStore.available(player, def) > 0;
                if (more) {
                    r.step = ServerShooter.Reload.TubeStep.LOOP;
                    // The next step starts at the previous step's end time, not at now, so a late
                    // tick does not stretch the reload.
                    r.stepStartMs = r.stepEndMs;
                    r.stepEndMs = r.stepStartMs + (long) sec(tube.loop(), r.speed);
                    // The loop feed is clamped to the loop length so it happens inside the step.
                    r.stepFeedAtMs = r.stepStartMs + (long) sec(Math.min(tube.loopFeed(), tube.loop()), r.speed);
                    r.stepFed = false;
                    r.endAtMs = r.stepEndMs;
                    GunActions.all(player, GunActionS2C.TUBE_LOOP, r.stepEndMs - now, st.totalRounds());
                } else {
                    r.step = ServerShooter.Reload.TubeStep.END;
                    r.stepStartMs = r.stepEndMs;
                    r.stepEndMs = r.stepStartMs + (long) sec(tube.end(), r.speed);
                    // END feeds nothing. RELOAD_END is sent when END begins, so completion at 284
                    // does not send it again.
                    r.stepFed = true;
                    r.endAtMs = r.stepEndMs;
                    GunActions.all(player, GunActionS2C.RELOAD_END, r.stepEndMs - now, st.totalRounds());
                }
            }
            case END -> {
                chamberIfNeeded(stack, def);
                finish(sh, stack, GunReloadEvent.Reason.COMPLETED);
            }
            default -> {}
        }
    }

    // ---------- end

    private static void finish(ServerShooter sh, ItemStack stack, GunReloadEvent.Reason reason) {
        // finish sends no network action; each caller sends its own end or feed message.
        sh.reload = null;
        sh.invalidateStats();
        NeoForge.EVENT_BUS.post(new GunReloadEvent.End(sh.player, stack, reason));
    }

    /** Cancels the running reload. A tube reload interrupted by a shot chambers a round if needed. */
    public static void cancel(ServerShooter sh, GunReloadEvent.Reason reason, boolean notify) {
        var r = sh.reload;
        if (r == null) return;
        // The reload is cleared first, so it is gone even when the stack is no longer a gun.
        sh.reload = null;
        ItemStack stack = sh.player.getMainHandItem();
        // Only a tube reload cut short by a shot chambers a round; other reasons leave the chamber
        // as it is.
        if (r.kind == ServerShooter.Reload.Kind.TUBE && reason == GunReloadEvent.Reason.SHOT
                && GunStacks.isGun(stack)) {
            GunDef def = Defs.gun(stack);
            if (def != null) chamberIfNeeded(stack, def);
        }
        // The reason's ordinal is sent as the action value, so clients rely on the enum order of
        // Reason.
        if (notify) GunActions.all(sh.player, GunActionS2C.RELOAD_CANCEL, 0, reason.ordinal());
        NeoForge.EVENT_BUS.post(new GunReloadEvent.End(sh.player,
                GunStacks.isGun(stack) ? stack : ItemStack.EMPTY, reason));
    }
}
