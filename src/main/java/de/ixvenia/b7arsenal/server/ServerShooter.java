package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.progression.SkillRules;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Everything the server tracks about one shooter: draw, aim, cadence, bolt,
 * reload, melee, heat, skill state and a short-lived cache of the held
 * gun's {@link GunStats}.
 *
 * <p>Implements {@link ShooterState}, so the gunplay state (reload phase, draw,
 * aim, melee windup, heat, stance) is readable from one object.
 */
public final class ServerShooter implements ShooterState {

    public final ServerPlayer player;
    /**
     * Stays -1 until the first sync, so no real slot index (0–8 or above) matches it before then.
     */
    int heldSlot = -1; // main hand slot
    Item heldItem = Items.AIR;
    /** Draw animation: fire and melee are blocked until it elapses. */
    long drawStartMs;
    long drawEndMs; // timestamp
    boolean aiming;
    long aimStartMs;
    /**
     * Window in which aimProgress climbs from 0 to 1. aimProgress divides by at least 1 ms, so a
     * zero or negative value cannot divide by zero.
     */
    float aimTimeMs = 200f;
    long lastShotMs;
    /** Rounds fired in the current trigger pull (burst limiting). */
    int burstShots;

    // Bolt/lever cycle timing
    long boltStartMs;
    long boltFeedAtMs;
    long boltEndMs;      // until then fire is blocked
    boolean boltFed = true;

    @Nullable Reload reload;
    /** Melee: blocked until this time. */
    long meleeReadyMs;
    /** A queued strike waiting for its windup. */
    @Nullable PendingMelee pendingMelee;
    /** When the active swing visually ends. */
    long meleeAnimEndMs;
    /** Barrel heat (overheat mechanic). */
    float heatValue;
    /**
     * Starts at 1 so heatFraction divides by a positive value before any gun sets it. The shot
     * path always raises it to at least 1.
     */
    float heatMax = 1f;
    long lastHeatShotMs;
    /** Until then the gun cannot fire. */
    long overheatUntilMs;
    /** Prone state. */
    boolean prone;
    /** Leftover of the last cadence interval carried into the next one [ms]. */
    double cadenceCarryMs;

    // --- Skill state (SkillRules) ---------------------------------------------
    /** Bloom value, its tick and the rank it was recorded with. */
    double bloomValue;
    long bloomTick;
    int bloomRank;
    /** Kill chain: kill count, tick of the last kill and rank. */
    int killKills;
    long killTick;
    int killRank;
    /**
     * Control-rig pattern shortening: two parallel recovery curves, neutral
     * and skilled; {@code controlRatioAt} returns their ratio.
     */
    double controlNeutral = 1.0;
    double controlSkilled = 1.0;
    /**
     * -1 means no control sample yet; controlRatioAt then returns the neutral 1.0.
     */
    long controlTick = -1L;
    int controlRank;
    double lastX, lastZ;
    boolean moving;
    /** Last synced sprint state + applied movement modifier. */
    boolean wasSprinting;
    /**
     * NaN until a modifier is recorded. NaN compares unequal to every value, including itself.
     */
    double appliedMoveMod = Double.NaN;

    // Stats cache — keyed by stack instance and modifier generation
    private @Nullable GunStats cachedStats;
    private @Nullable ItemStack cachedFor;
    private long cachedGen = -1L;
    private long cachedAt;

    ServerShooter(ServerPlayer player) {
        this.player = player;
        // Seeded from the current position rather than 0, so the first movement comparison starts
        // where the player stands.
        this.lastX = player.getX();
        this.lastZ = player.getZ();
    }

    /** Server wall clock [ms]. */
    public static long now() {
        return Util.getMillis();
    }

    /** The active reload session, or {@code null} when idle. */
    public @Nullable Reload reloadSession() {
        return reload;
    }

    /** Currently drawing: fire and melee blocked. */
    public boolean drawing(long now) {
        return now < drawEndMs;
    }

    /** Bolt is cycling. */
    public boolean boltCycling(long now) {
        return now < boltEndMs;
    }

    /** The melee lockout that applies to fire too. */
    public boolean meleeBusy(long now) {
        return pendingMelee != null || now < meleeAnimEndMs;
    }

    /** Barrel is overheat-locked until the cooldown has elapsed. */
    public boolean overheated(long now) {
        return now < overheatUntilMs;
    }

    public boolean isProne() {
        return prone;
    }

    public boolean isMoving() {
        return moving;
    }

    /** Last synced main-hand slot (-1 before the first sync). */
    public int heldSlot() {
        return heldSlot;
    }

    /**
     * The held gun's stats; recomputed when the held stack instance or the
     * modifier generation changes, and at least every 500 ms.
     */
    public @Nullable GunStats stats() {
        // The cache is keyed by object identity (!=), not by stack contents, so a copied stack
        // with equal contents still recomputes.
        ItemStack stack = player.getMainHandItem();
        // A non-gun returns null without clearing the cache, so switching back to the same stack
        // instance can reuse it.
        if (!GunStacks.isGun(stack)) return null;
        long now = now();
        // The 500 ms ceiling refreshes player-dependent stats that change neither the stack
        // instance nor the generation. A cache built at t=1000 is rebuilt on the first call at
        // t≥1500.
        if (cachedStats == null || cachedFor != stack
                || cachedGen != Defs.generation()
                || now - cachedAt >= 500) {
            cachedStats = GunStats.of(stack, player);
            cachedFor = stack;
            cachedGen = Defs.generation();
            cachedAt = now;
        }
        return cachedStats;
    }

    /** The next stats() call recomputes. */
    public void invalidateStats() {
        this.cachedStats = null;
    }

    /** Heat fraction clamped to [0, 1] (0 when heatMax is not positive). */
    public float heatFraction() {
        // Example: heatValue 1.5 with heatMax 1 gives 1; a negative heatValue gives 0.
        return heatMax <= 0f ? 0f : Math.max(0f, Math.min(1f, heatValue / heatMax));
    }

    /** Clears reload, aim, melee, bolt, burst, heat and skill state. */
    void resetTransient() {
        // Draw, cadence, last-shot and melee timers are left untouched; only the state listed
        // above is cleared.
        reload = null;
        aiming = false;
        pendingMelee = null;
        // 0 lies in the past for any real clock value, so boltCycling and overheated report false
        // at once.
        boltEndMs = 0;
        boltFed = true;
        burstShots = 0;
        heatValue = 0f;
        overheatUntilMs = 0;
        resetSkillState();
        invalidateStats();
    }

    /** Clears bloom, kill chain and control-rig state. */
    void resetSkillState() {
        bloomValue = 0;
        bloomTick = 0;
        bloomRank = 0;
        killKills = 0;
        killTick = 0;
        killRank = 0;
        resetControl();
    }

    /** Control-rig state reset. */
    void resetControl() {
        controlNeutral = 1.0;
        controlSkilled = 1.0;
        controlTick = -1L;
        controlRank = 0;
    }

    /** Bloom recovered up to {@code now} for the given rank. */
    public double bloomAt(long now, int rank) {
        return SkillRules.bloomRecover(bloomValue, bloomTick, now, bloomRank, rank);
    }

    /** Skilled/neutral spread ratio at {@code now}; 1.0 = unskilled. */
    public double controlRatioAt(long now) {
        // Returns the neutral ratio when nothing was sampled, the rank is 0, or the clock is
        // before the sample tick.
        if (controlTick < 0L || controlRank <= 0 || now < controlTick) return 1.0;
        double neutral = SkillRules.controlRecover(controlNeutral, controlTick, now);
        double skilled = SkillRules.controlRecover(controlSkilled, controlTick, now);
        // A neutral curve at 0 or below would divide by zero or flip the sign, so the ratio falls
        // back to 1.0.
        return neutral > 0.0 ? skilled / neutral : 1.0;
    }

    /** The current kill chain count. */
    public int killChain() {
        return killKills;
    }

    /** Tick of the last chain kill. */
    public long killChainTick() {
        return killTick;
    }

    // --- ShooterState -----------------------------------------------------------

    @Override
    public ItemStack heldGun() {
        ItemStack stack = player.getMainHandItem();
        return GunStacks.isGun(stack) ? stack : ItemStack.EMPTY;
    }

    @Override
    public boolean aiming() {
        return aiming;
    }

    @Override
    public float aimProgress() {
        if (!aiming) return 0f;
        // Example: 100 ms into a 200 ms aim gives 0.5; later calls hold at 1.
        return Math.max(0f, Math.min(1f, (now() - aimStartMs) / Math.max(1f, aimTimeMs)));
    }

    @Override
    public long aimStartMs() {
        return aimStartMs;
    }

    @Override
    public long drawStartMs() {
        return drawStartMs;
    }

    @Override
    public ReloadPhase reloadPhase() {
        Reload r = reload;
        if (r == null) return ReloadPhase.NONE;
        // Magazine phases are the two flags crossed: empty versus tactical, then fed or not. The
        // switches cover every enum constant, so a new Kind or TubeStep needs its own case.
        return switch (r.kind) {
            case MAGAZINE -> r.empty
                    ? (r.fed ? ReloadPhase.EMPTY_FINISHING : ReloadPhase.EMPTY_FEEDING)
                    : (r.fed ? ReloadPhase.TACTICAL_FINISHING : ReloadPhase.TACTICAL_FEEDING);
            case CLIP -> ReloadPhase.CLIP;
            case TUBE -> switch (r.step) {
                case INTRO -> ReloadPhase.TUBE_INTRO;
                case LOOP -> ReloadPhase.TUBE_LOOP;
                case END -> ReloadPhase.TUBE_END;
            };
        };
    }

    @Override
    public long reloadStartMs() {
        Reload r = reload;
        if (r == null) return 0L;
        // A tube reload reports only its current step window, matching the step-by-step timing.
        return r.kind == Reload.Kind.TUBE ? r.stepStartMs : r.startMs;
    }

    @Override
    public long reloadDurationMs() {
        Reload r = reload;
        if (r == null) return 0L;
        return r.kind == Reload.Kind.TUBE ? (r.stepEndMs - r.stepStartMs) : (r.endAtMs - r.startMs);
    }

    @Override
    public boolean meleePreparing() {
        return pendingMelee != null;
    }

    @Override
    public long lastShotMs() {
        return lastShotMs;
    }

    @Override
    public float heat() {
        return heatFraction();
    }

    /** Stance ranking: prone → aim → sneak → move → stand. */
    @Override
    public Stance stance() {
        // Order is the ranking: a prone aimer reports PRONE. ShootService builds its own stance
        // with aim first.
        if (prone) return Stance.PRONE;
        if (aiming) return Stance.AIM;
        if (player.isShiftKeyDown()) return Stance.SNEAK;
        return moving ? Stance.MOVE : Stance.STAND;
    }

    @Override
    public boolean prone() {
        return prone;
    }

    /** The held item's gun definition; {@code null} when not a gun. */
    public @Nullable GunDef heldDef() {
        return Defs.gun(player.getMainHandItem());
    }

    /** A melee strike queued for its hit time. */
    public record PendingMelee(long atMs, float damage, float knockback, float reach, float angle, int slot) {}

    /**
     * An active reload (magazine, tube step by step, or clip). For a tube
     * reload only the current step is timed.
     */
    public static final class Reload {
        public final Kind kind;
        public final boolean empty;
        public final float speed;
        public final int slot;
        public final Item item;
        public long startMs;
        public long feedAtMs;
        public long endAtMs;
        public boolean fed;             // mag: ammo has been filled in
        // Tube steps (INTRO/LOOP/END), each with its own window
        public TubeStep step = TubeStep.INTRO;
        public long stepStartMs;        // current step
        public long stepEndMs;
        public long stepFeedAtMs;       // ammo brought in during the step
        public boolean stepFed;
        public boolean introChambers;
        /** Stop requested. */
        public boolean stopRequested;

        Reload(final Kind kind, final boolean empty, final float speed, final int slot, final Item item,
                      final long startMs) {
            this.kind = kind;
            this.empty = empty;
            this.speed = speed;
            this.slot = slot;
            this.item = item;
            this.startMs = startMs;
        }

        /** True once the reload has fed (tube: past the intro or the intro fed). */
        public boolean pastFeed() {
            // A tube reload counts as fed once it leaves INTRO, even if the intro fed nothing.
            return kind == Kind.TUBE ? (step != TubeStep.INTRO || stepFed) : fed;
        }

        /** Only tube reloads can be interrupted. */
        public boolean interruptible() {
            // ShootService cancels only reloads that return true here; any other reload denies
            // fire.
            return kind == Kind.TUBE;
        }

        public enum Kind {
            MAGAZINE,
            TUBE,
            CLIP
        }

        public enum TubeStep {
            INTRO,
            LOOP,
            END
        }
    }
}
