/*
 * Mirrors gun state on the client for living entities other than the local player, built from
 * server action packets. onAction finds or creates a Remote for the packet's entity and applies
 * it, while provide returns that same map entry to renderers. The static map is shared by both
 * paths; tick prunes entries whose entity was collected or removed, and clear empties it. Each
 * Remote holds its entity weakly, stamps reload phases with client millis, starts animator clips
 * chosen by Clips.forAction and expires a stale phase when it is read.
 */
package de.ixvenia.b7arsenal.client.state;

import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.fx.ClientFx;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Owner of every remote shooter's {@link ShooterState}, keyed by entity id. The local player
 * gets {@link LocalGun#I} instead.
 */
public final class RemoteShooters {

    private RemoteShooters() {}

    /**
     * Keyed by entity id; an entry stays until tick finds its entity gone or removed, or until
     * clear runs.
     */
    private static final Int2ObjectOpenHashMap<Remote> BY_ID = new Int2ObjectOpenHashMap<>();

    /** State for an entity's main hand; null when that hand holds no gun (render bare instead). */
    public static @Nullable ShooterState provide(LivingEntity e) {
        // Checked before the gun test, so the local player always gets LocalGun.I, even with an
        // empty hand.
        if (e == Minecraft.getInstance().player) return LocalGun.I;
        if (!GunStacks.isGun(e.getMainHandItem())) return null;
        // Only the first call for an id builds a Remote; later calls reuse it.
        return BY_ID.computeIfAbsent(e.getId(), id -> new Remote(e));
    }

    /** One incoming packet: creates the entity's state if needed and applies the action. */
    public static void onAction(GunActionS2C pkt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Packets are dropped when no level is loaded or the id names no living entity.
        if (!(mc.level.getEntity(pkt.entityId()) instanceof LivingEntity e)) return;
        // Unlike provide, this path does not require a held gun, so cancel and dry-fire packets
        // still reach the entity.
        BY_ID.computeIfAbsent(e.getId(), id -> new Remote(e)).apply(pkt);
    }

    /** Drop states of vanished/removed entities. Per tick. */
    public static void tick() {
        if (BY_ID.isEmpty()) return;
        BY_ID.values().removeIf(r -> {
            var live = r.entity.get();
            // The weak reference reads null once the entity has been garbage collected.
            return live == null || live.isRemoved();
        });
    }

    public static void clear() {
        BY_ID.clear();
    }

    /**
     * Read-only packet mirror. Starts are stamped with client millis; phases that never see their
     * finishing packet time out in {@link #reloadPhase()}.
     */
    private static final class Remote implements ShooterState {
        final WeakReference<LivingEntity> entity;
        ReloadPhase phase = ReloadPhase.NONE;
        long reloadStart, reloadDur, drawStart;
        long lastAction;

        Remote(LivingEntity entity) { this.entity = new WeakReference<>(entity); }

        void apply(GunActionS2C p) {
            LivingEntity e = entity.get();
            if (e == null) return;
            ItemStack stack = e.getMainHandItem();
            GunDef def = GunStacks.def(stack);
            long now = Util.getMillis();
            lastAction = now;
            float seconds = p.durationMs() / 1000f;
            // Cancel returns before the clip lookup, so it plays nothing new and only stops the
            // current clip.
            if (p.action() == GunActionS2C.RELOAD_CANCEL) {
                // Abort ends the reload and stops the clip.
                phase = ReloadPhase.NONE;
                GunAnimator.cancel(e);
                return;
            }
            // A magazine reload's end only clears the phase, and Clips.forAction would pick no
            // clip for it anyway.
            if (p.action() == GunActionS2C.RELOAD_END
                    && def != null
                    && def.reload.type() == GunDef.ReloadType.MAGAZINE) {
                phase = ReloadPhase.NONE;
                return;
            }
            switch (p.action()) {
                // With no gun definition, both start actions fall back to TUBE_INTRO.
                case GunActionS2C.RELOAD_START -> setReload(def != null
                        && def.reload.type() == GunDef.ReloadType.MAGAZINE
                        ? ReloadPhase.TACTICAL_FEEDING : ReloadPhase.TUBE_INTRO, now, p.durationMs());
                case GunActionS2C.RELOAD_START_EMPTY -> setReload(def != null
                        && def.reload.type() == GunDef.ReloadType.MAGAZINE
                        ? ReloadPhase.EMPTY_FEEDING : ReloadPhase.TUBE_INTRO, now, p.durationMs());
                // Feed only advances a feeding phase and keeps the start stamp, so the timeout
                // still counts from the reload start.
                case GunActionS2C.RELOAD_FEED -> {
                    if (phase == ReloadPhase.TACTICAL_FEEDING) phase = ReloadPhase.TACTICAL_FINISHING;
                    else if (phase == ReloadPhase.EMPTY_FEEDING) phase = ReloadPhase.EMPTY_FINISHING;
                }
                case GunActionS2C.TUBE_LOOP -> setReload(ReloadPhase.TUBE_LOOP, now, p.durationMs());
                case GunActionS2C.CLIP_LOAD -> setReload(ReloadPhase.CLIP, now, p.durationMs());
                case GunActionS2C.RELOAD_END -> setReload(ReloadPhase.TUBE_END, now, p.durationMs());
                case GunActionS2C.DRAW -> drawStart = now;
                case GunActionS2C.DRY_FIRE -> ClientFx.dryFireAt(e, stack);
                default -> {}
            }
            // An empty gun selects the dry variant, for example inspect_empty when the gun
            // registers it.
            String clip = Clips.forAction(stack, def, p.action(),
                    GunStacks.state(stack).totalRounds() == 0);
            // A non-positive duration is passed as -1 seconds rather than as zero.
            if (clip != null) GunAnimator.play(e, clip, p.durationMs() > 0 ? seconds : -1f);
        }

        void setReload(ReloadPhase next, long startTime, int duration) {
            phase = next;
            reloadStart = startTime;
            // Clamped to at least 1 ms, so the timeout always lies after the start.
            reloadDur = Math.max(1, duration);
        }

        @Override public ItemStack heldGun() {
            LivingEntity e = entity.get();
            if (e == null) return ItemStack.EMPTY;
            ItemStack s = e.getMainHandItem();
            return GunStacks.isGun(s) ? s : ItemStack.EMPTY;
        }

        // Remotes carry no aim, shot or heat state.
        @Override public boolean aiming() { return false; }
        @Override public float aimProgress() { return 0; }
        @Override public long aimStartMs() { return 0; }
        @Override public long lastShotMs() { return 0; }
        @Override public float heat() { return 0; }
        @Override public long drawStartMs() { return drawStart; }

        @Override public ReloadPhase reloadPhase() {
            if (phase != ReloadPhase.NONE) {
                boolean finish = phase == ReloadPhase.TACTICAL_FEEDING
                        || phase == ReloadPhase.TACTICAL_FINISHING
                        || phase == ReloadPhase.EMPTY_FEEDING || phase == ReloadPhase.EMPTY_FINISHING
                        || phase == ReloadPhase.CLIP
                        || phase == ReloadPhase.TUBE_END;
                // Example: a magazine phase stamped at 1000 with duration 2000 clears after 3100,
                // and a tube loop with the same stamps clears after 5500. Expiry is lazy and
                // happens only when this getter is called.
                long timeout = reloadStart + reloadDur + (finish ? 100 : 2500);
                if (Util.getMillis() > timeout) phase = ReloadPhase.NONE;
            }
            return phase;
        }
        @Override public long reloadStartMs() { return reloadStart; }
        @Override public long reloadDurationMs() { return reloadDur; }

        @Override public boolean meleePreparing() { return false; }

        @Override public Stance stance() {
            LivingEntity e = entity.get();
            if (e == null) return Stance.STAND;
            if (e.isCrouching()) return Stance.SNEAK;
            Vec3 v = e.getDeltaMovement();
            // The threshold is a squared speed, about 0.04 blocks per tick of horizontal movement.
            return v.horizontalDistanceSqr() > 1.6e-3 ? Stance.MOVE : Stance.STAND;
        }

        @Override public boolean prone() { return false; }
    }
}
