package de.ixvenia.b7arsenal.client.state;

import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.camera.CameraEffects;
import de.ixvenia.b7arsenal.client.fx.ClientFx;
import de.ixvenia.b7arsenal.client.input.HeavyBlockUse;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.gun.ShotSpread;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.CancelReloadC2S;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.InspectC2S;
import de.ixvenia.b7arsenal.core.net.MeleeC2S;
import de.ixvenia.b7arsenal.core.net.ProneC2S;
import de.ixvenia.b7arsenal.core.net.ReloadC2S;
import de.ixvenia.b7arsenal.core.net.ShootC2S;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;
import de.ixvenia.b7arsenal.server.GunActions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The client's predicted view of the gun in the main hand — the single source of truth for
 * first-person rendering, HUD, input gating and client prediction. Driven from the client tick
 * (bookkeeping, timers) and frame events (trigger feel, aim animation). Work only happens while
 * a gun is in the main hand.
 */
public final class LocalGun implements ShooterState {

	public static final LocalGun I = new LocalGun();

	/**
	 * Predicted animation clips stay protected this long after a client prediction, so a
	 * confirming server packet doesn't restart the clip.
	 */
	private static final long PREDICT_WINDOW = 700L;

	private final RandomSource random = RandomSource.create();

	// ---- held gun / timing state ----
	private int heldSlot = -1;
	private @Nullable Item heldItem;
	private ItemStack stack = ItemStack.EMPTY;
	private @Nullable GunDef def;
	private @Nullable GunStats stats;

	private long drawStart;
	private long drawEnd;
	private long boltEnd;
	private long pendingBoltAt = -1L;
	private long meleeStart;
	private long meleeEnd;
	private long inspectEnd;

	private long lastShot;
	private long nextShot; // earliest time the next round may fire (intervals, bolt, burst cooldown)
	private long sprintBlockUntil;

	// ---- reload ----
	private ShooterState.ReloadPhase phase = ShooterState.ReloadPhase.NONE;
	private long reloadStart;
	private long reloadDur;
	private long reloadFeedAt;
	private long reloadConfirmBy;   // predicted reload must be confirmed by the server until here
	private long reloadLastServer;  // time of the last reload message from the server
	private boolean reloadPredicted;

	// ---- aim ----
	private boolean aiming;
	private boolean aimToggle;
	private float aimProgress;
	private long aimStart;
	private int zoomIndex;

	// ---- trigger feel ----
	private boolean triggerHeld;
	private int pendingPresses;
	private long pendingPressAt;
	private boolean dryThisPress;
	private boolean burstActive;
	private int burstLeft;
	private float triggerCharge;

	// ---- prediction counters ----
	private int serverRounds = -1;
	private int unconfirmed;
	private int reserve;
	private int seq;
	private int shotCounter;

	// ---- mode prediction ----
	private @Nullable FireMode predictedMode;
	private long predictedModeUntil;

	// ---- heat ----
	private float heat;
	private long overheatUntil;

	// ---- posture ----
	private boolean prone;

	// ---- spring bloom ----
	private float bloom;

	// ---- per-action prediction timestamps ----
	private final long[] predictedAt = new long[16];

	private LocalGun() {}

	public @Nullable GunDef def() {
		return def;
	}

	public @Nullable GunStats stats() {
		return stats;
	}

	public ItemStack stack() {
		return stack;
	}

	public int zoomIndex() {
		return zoomIndex;
	}

	public float bloom() {
		return bloom;
	}

	public int reserve() {
		return reserve;
	}

	/** Predicted local rounds: the server's count minus shots not yet confirmed. */
	public int rounds() {
		if (def == null) {
			return 0;
		}
		if (infinite()) {
			// Half of the int range is large enough to read as unlimited while leaving room for
			// callers such as fire(), which subtracts one, to do small arithmetic without
			// overflowing.
			return Integer.MAX_VALUE / 2;
		}
		// A negative serverRounds means no count has been taken since the last handling reset, so
		// the live stack or reserve count is used instead.
		final int base = serverRounds < 0 ? serverRoundsNow() : serverRounds;
		return Math.max(0, base - unconfirmed);
	}

	public int capacity() {
		return stats == null ? 0 : stats.capacity;
	}

	public boolean inventoryFed() {
		return def != null && def.reload.type() == GunDef.ReloadType.INVENTORY;
	}

	/** True for an infinite-reload gun, or an inventory-fed gun whose ammo the local player is not consuming. */
	public boolean infinite() {
		final Minecraft mc = Minecraft.getInstance();
		if (def == null) {
			return false;
		}
		if (def.reload.infinite()) {
			return true;
		}
		return inventoryFed() && mc.player != null
				&& (mc.player.hasInfiniteMaterials() || !B7Config.on(B7Config.SERVER.consumeAmmo, true));
	}

	public FireMode fireMode() {
		final GunState gunState = GunStacks.state(stack);
		if (predictedMode != null) {
			// The predicted mode wins only until the stack agrees with it or the window runs out,
			// so a lost or rejected change falls back to the stack's mode.
			if (gunState.fireMode() == predictedMode || Util.getMillis() > predictedModeUntil) {
				predictedMode = null;
			} else {
				return predictedMode;
			}
		}
		return gunState.fireMode();
	}

	public long drawEnd() {
		return drawEnd;
	}

	public boolean reloading() {
		return phase != ShooterState.ReloadPhase.NONE;
	}

	/** 0..1 progress of the current reload (for the reload bar). */
	public float reloadProgress() {
		if (phase == ShooterState.ReloadPhase.NONE || reloadDur <= 0) {
			return 0f;
		}
		// Clamped because the phase can outlive reloadDur until the next tick or a server message
		// ends it.
		return Math.min(1f, (float) (Util.getMillis() - reloadStart) / reloadDur);
	}

	public float heatFraction() {
		// The divisor is at least 1, so a heat max of 0 cannot divide by zero.
		return def == null || def.heat == null ? 0f : Math.min(1f, heat / Math.max(1f, def.heat.max()));
	}

	public boolean overheated() {
		return Util.getMillis() < overheatUntil;
	}

	public boolean holdingGun() {
		return def != null && stats != null;
	}

	// ---- ShooterState ----

	@Override
	public ItemStack heldGun() {
		return def != null ? stack : ItemStack.EMPTY;
	}

	@Override
	public boolean aiming() {
		return aiming;
	}

	@Override
	public float aimProgress() {
		return aimProgress;
	}

	@Override
	public long aimStartMs() {
		return aimStart;
	}

	@Override
	public long drawStartMs() {
		return drawStart;
	}

	@Override
	public ReloadPhase reloadPhase() {
		return phase;
	}

	@Override
	public long reloadStartMs() {
		return reloadStart;
	}

	@Override
	public long reloadDurationMs() {
		return reloadDur;
	}

	@Override
	public boolean meleePreparing() {
		if (stats == null || stats.melee == null) {
			return false;
		}
		final long now = Util.getMillis();
		// Windup is in seconds. For example, windup 0.2 gives the first 200 ms after meleeStart,
		// cut short if meleeEnd comes earlier.
		return now >= meleeStart && now < meleeStart + (long) (stats.melee.windup() * 1000f) && now < meleeEnd;
	}

	@Override
	public long lastShotMs() {
		return lastShot;
	}

	@Override
	public float heat() {
		return heatFraction();
	}

	@Override
	public Stance stance() {
		final LocalPlayer player = Minecraft.getInstance().player;
		if (aiming) {
			return Stance.AIM;
		}
		if (prone) {
			return Stance.PRONE;
		}
		if (player != null && player.isCrouching()) {
			return Stance.SNEAK;
		}
		// 0.0016 is squared horizontal speed, so the threshold is 0.04 blocks per tick.
		return player != null && player.getDeltaMovement().horizontalDistanceSqr() > 0.0016
				? Stance.MOVE : Stance.STAND;
	}

	@Override
	public boolean prone() {
		return prone;
	}

	/** A fire press from the input handler; consumed by the trigger update. */
	public void onTriggerPressed() {
		// Up to 3 presses are queued. updateTrigger drops them once they are more than 300 ms old.
		pendingPresses = Math.min(pendingPresses + 1, 3);
		pendingPressAt = Util.getMillis();
		dryThisPress = false;
	}

	/** A toggle-aim press from the input handler (hold-to-aim is read straight from key state). */
	public void onAimTogglePressed() {
		if (!B7Config.on(B7Config.CLIENT.holdToAim, true)) {
			aimToggle = !aimToggle;
		}
	}

	public void cycleZoom(int dir) {
		if (stats == null || stats.optic == null) {
			return;
		}
		final int levels = stats.optic.zoomLevels();
		if (levels > 1) {
			// floorMod wraps in both directions. For example, index 0, dir -1 and 3 levels gives
			// 2.
			zoomIndex = Math.floorMod(zoomIndex + dir, levels);
		}
	}

	public boolean hasMultiZoom() {
		return stats != null && stats.optic != null && stats.optic.zoomLevels() > 1;
	}

	/** One client tick: bookkeeping, prediction decay, reload/heat timers. */
	public void tick(Minecraft mc) {
		final LocalPlayer player = mc.player;
		if (player == null) {
			reset();
			return;
		}
		refreshHeld(player);
		if (def == null) {
			return;
		}
		final long now = Util.getMillis();
		// Recomputed every tick because attachments or player state may change the stats while the
		// same item stays held.
		stats = GunStats.of(stack, player);
		reserve = countReserve(player);

		// server-authoritative ammo reconciliation
		final int server = serverRoundsNow();
		// Runs before the comparisons so that the first tick after a draw or reset sees no change.
		if (serverRounds < 0) {
			serverRounds = server;
		}
		// A drop in the server's count confirms that many predicted shots. For example, if the
		// count was 30 with 3 unconfirmed and the server now reports 28, 1 stays unconfirmed and
		// rounds() shows 27. Any rise, such as from a reload, clears the prediction.
		if (server < serverRounds) {
			unconfirmed = Math.max(0, unconfirmed - (serverRounds - server));
		} else if (server > serverRounds) {
			unconfirmed = 0;
		}
		serverRounds = server;
		// The 1200 ms limit is counted from the last local shot.
		if (unconfirmed > 0 && now - lastShot > 1200) {
			unconfirmed = 0; // no confirmation came; stop pessimizing the mag
		}

		// Variable trigger delay: charge while firing, decay otherwise.
		final GunDef.TriggerDelay td = def.triggerDelay;
		if (td != null) {
			final boolean firing = triggerHeld || pendingPresses > 0;
			// The charge is clamped to 0..max. fire() also removes onFire from it for each round
			// released.
			triggerCharge = firing ? Math.min(td.max(), triggerCharge + td.increase())
					: Math.max(0f, triggerCharge - td.decrease());
		}

		// Heat cooling.
		final GunDef.Heat hd = def.heat;
		// Cooling runs once the cooling delay has passed since the last shot, and always while
		// overheated. Cooling is per second and is applied at 20 ticks per second. For example,
		// cooling 40 removes 2 heat per tick.
		if (hd != null && heat > 0f && (now - lastShot >= hd.coolingDelayMs() || now < overheatUntil)) {
			heat = Math.max(0f, heat - hd.cooling() / 20f);
		}

		// Stance constraints: no sprint-aim; prone ends when flying, swimming, riding or sprinting.
		if (aiming && player.isSprinting()) {
			player.setSprinting(false);
		}
		if (prone && (player.getAbilities().flying || player.isInWater() || player.isPassenger()
				|| player.isSprinting() || !def.canProne)) {
			setProne(false);
		}

		// Reload timers + loss-tolerance.
		if (phase != ShooterState.ReloadPhase.NONE) {
			// A predicted reload has 1500 ms from requestReload to be confirmed. Any server reload
			// message clears reloadPredicted.
			if (reloadPredicted && now > reloadConfirmBy) {
				GunAnimator.cancel(player); // confirmation lost — free the gun
				phase = ShooterState.ReloadPhase.NONE;
				reloadPredicted = false;
			} else if (def.reload.type() == GunDef.ReloadType.MAGAZINE) {
				if (now >= reloadStart + reloadDur) {
					phase = ShooterState.ReloadPhase.NONE;
				} else if (now >= reloadFeedAt) {
					// Past the feed time, a magazine reload moves from FEEDING to the matching
					// FINISHING phase. Other phases are left as they are.
					phase = phase == ShooterState.ReloadPhase.EMPTY_FEEDING
							? ShooterState.ReloadPhase.EMPTY_FINISHING
							: phase == ShooterState.ReloadPhase.TACTICAL_FEEDING
									? ShooterState.ReloadPhase.TACTICAL_FINISHING : phase;
				}
			} else if (phase == ShooterState.ReloadPhase.TUBE_END || phase == ShooterState.ReloadPhase.CLIP) {
				if (now >= reloadStart + reloadDur) {
					phase = ShooterState.ReloadPhase.NONE;
				}
			} else if (now > Math.max(reloadStart + reloadDur, reloadLastServer) + 2500) {
				// tube/clip loop: a lost confirmation would leave it looping forever — give up
				phase = ShooterState.ReloadPhase.NONE;
			}
		}
	}

	private int serverRoundsNow() {
		if (def == null) {
			return 0;
		}
		return inventoryFed() ? reserve : GunStacks.state(stack).totalRounds();
	}

	private int countReserve(LocalPlayer player) {
		if (def == null) {
			return 0;
		}
		final Inventory inv = player.getInventory();
		int count = 0;
		for (int i = 0; i < inv.getContainerSize(); i++) {
			final ItemStack s = inv.getItem(i);
			if (!s.isEmpty()
					&& BuiltInRegistries.ITEM.getKey(s.getItem()).equals(def.ammo)) {
				count += s.getCount();
			}
		}
		return count;
	}

	public boolean hasReserve() {
		final LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || def == null) {
			return false;
		}
		return reserve > 0 || player.hasInfiniteMaterials()
				|| !B7Config.on(B7Config.SERVER.consumeAmmo, true)
				|| def.reload.infinite();
	}

	/** Re-extract the held gun after swap/equipment changes; reset handling state on change. */
	private void refreshHeld(LocalPlayer player) {
		final int slot = player.getInventory().getSelectedSlot();
		final ItemStack main = player.getMainHandItem();
		final Item item = main.isEmpty() ? null : main.getItem();
		final boolean isGun = GunStacks.isGun(main);

		// The same slot and item is not treated as a new draw. The stack reference is still
		// refreshed, and def is filled in or cleared if the gun status changed in place.
		if (slot == heldSlot && item == heldItem) {
			// same stack, but identity may have changed (equipment swap in place)
			stack = main;
			if (isGun && def == null) {
				def = GunStacks.def(main);
			}
			if (!isGun) {
				def = null;
			}
			return;
		}

		// slot/item changed — holster/draw transition
		final boolean wasAiming = aiming;
		heldSlot = slot;
		heldItem = item;
		stack = main;
		def = isGun ? GunStacks.def(main) : null;
		stats = def != null ? GunStats.of(main, player) : null;
		resetHandling();
		// wasAiming is captured before resetHandling clears aiming, so the server still learns
		// that aiming ended.
		if (wasAiming) {
			send(new AimC2S(false));
		}
		if (prone) {
			if (def == null || !def.canProne) {
				setProne(false); // the newly held item doesn't allow prone
			}
		}
		if (def != null) {
			final long now = Util.getMillis();
			drawStart = now;
			drawEnd = now + (long) (def.times.draw() * 1000f);
			GunAnimator.play(player, "draw", def.times.draw());
			// Action codes passed to mark() match the GunActionS2C action numbers (6 = draw). That
			// lets the server's echo be recognised as already predicted for PREDICT_WINDOW ms.
			mark(GunActionS2C.DRAW);
			// Re-seeded here because resetHandling just set it to -1.
			serverRounds = serverRoundsNow();
		}
	}

	private void resetHandling() {
		phase = ShooterState.ReloadPhase.NONE;
		reloadPredicted = false;
		aiming = false;
		aimToggle = false;
		aimProgress = 0f;
		zoomIndex = 0;
		boltEnd = 0;
		pendingBoltAt = -1;
		meleeEnd = 0;
		inspectEnd = 0;
		burstActive = false;
		burstLeft = 0;
		pendingPresses = 0;
		triggerCharge = 0f;
		unconfirmed = 0;
		serverRounds = -1;
		predictedMode = null;
		heat = 0f;
		overheatUntil = 0;
		bloom = 0f;
	}

	public void reset() {
		heldSlot = -1;
		heldItem = null;
		stack = ItemStack.EMPTY;
		def = null;
		stats = null;
		resetHandling();
		prone = false;
	}

	/**
	 * Frame-rate work: hold-key polling (trigger is ignored while a screen is open), the ADS
	 * spring, the delayed firing-bolt animation and trigger firing.
	 */
	public void frame(Minecraft mc, float dt) {
		final LocalPlayer player = mc.player;
		if (player == null) {
			return;
		}
		refreshHeld(player);
		// Runs even without a gun, so bloom keeps decaying to 0 after a holster.
		bloom = Math.max(0f, bloom - dt * 3.5f); // bloom decays linearly
		if (def == null || stats == null) {
			return;
		}
		final long now = Util.getMillis();

		// key state
		final boolean screenOpen = mc.gui.screen() != null;
		triggerHeld = !screenOpen && mc.options.keyAttack.isDown();
		// Presses made while a screen is open are dropped, so they never fire once it closes.
		if (screenOpen) {
			pendingPresses = 0;
		}

		// aim desire → prediction, protocol sync, ADS spring
		updateAim(mc, player, now, dt);

		// delayed firing-bolt pull-back
		if (pendingBoltAt >= 0 && now >= pendingBoltAt) {
			// Cleared before playing so the clip starts once. While this is pending, tryFire is
			// blocked.
			pendingBoltAt = -1;
			GunAnimator.play(player, "bolt", stats.boltTime);
			mark(GunActionS2C.BOLT);
		}

		// trigger feel
		if (!screenOpen) {
			updateTrigger(player, now);
		}
	}

	private void updateAim(Minecraft mc, LocalPlayer player, long now, float dt) {
		final boolean holdMode = B7Config.on(B7Config.CLIENT.holdToAim, true);
		final boolean want = mc.gui.screen() == null
				&& (holdMode ? HeavyBlockUse.aimHeld(mc.options.keyUse) : aimToggle);
		final boolean can = phase == ShooterState.ReloadPhase.NONE && now >= drawEnd && now >= meleeEnd
				&& !player.isSpectator();
		final boolean next = want && can;
		if (next && player.isSprinting()) {
			player.setSprinting(false);
		}
		if (next != aiming) {
			aiming = next;
			aimStart = now;
			send(new AimC2S(next));
			if (next && inspectEnd > now) {
				GunAnimator.cancel(player); // aiming always interrupts inspect
				inspectEnd = 0;
			}
		}
		// The ADS time has a floor of 0.02 so a zero or tiny value cannot blow up the step. For
		// example, adsTime 0.25 moves progress by dt / 0.25 per frame.
		final float time = stats == null ? 0.2f : Math.max(0.02f, stats.adsTime);
		aimProgress = Math.max(0f, Math.min(1f,
				aimProgress + (aiming ? dt : -dt) / time));
	}

	private void updateTrigger(LocalPlayer player, long now) {
		// The 300 ms limit is measured from the most recent press.
		if (pendingPresses > 0 && now - pendingPressAt > 300) {
			pendingPresses = 0; // stale presses never carry into a fresh pull
		}
		final FireMode mode = fireMode();
		final boolean wantFire = triggerHeld || pendingPresses > 0;
		if (!wantFire && !burstActive) {
			return;
		}
		switch (mode) {
			case SEMI -> {
				if (pendingPresses > 0 && tryFire(player, now, false) != null) {
					pendingPresses--; // a fired or dry shot swallows the press; a blocked one stays queued
				}
			}
			case AUTO -> {
				// At most 4 rounds per frame. Each one still has to pass tryFire at the same now.
				for (int i = 0; i < 4 && (triggerHeld || pendingPresses > 0); i++) {
					final Boolean fired = tryFire(player, now, false);
					if (fired == null || !fired) {
						break; // blocked or dry — stop, keep any queued press for later
					}
					pendingPresses = 0;
				}
				// Without this, a released trigger on an empty gun would keep its queued press
				// until it went stale.
				if (!triggerHeld && pendingPresses > 0 && dryThisPress) {
					pendingPresses = 0; // the released press already dry-fired — drop it
				}
			}
			case BURST -> {
				// A burst starts only once nextShot has passed, which includes the burst cooldown.
				// With burstContinuous, holding the trigger starts the next burst without a new
				// press.
				if (!burstActive && (pendingPresses > 0 || (stats.burstContinuous && triggerHeld))
						&& now >= nextShot) {
					burstActive = true;
					burstLeft = Math.max(1, stats.burstCount);
					pendingPresses = 0;
				}
				if (burstActive) {
					for (int i = 0; i < 4 && burstLeft > 0; i++) {
						// Every round after the first is a follow-up. For example, with a count of
						// 3, burstLeft 3 fires as the lead round, then 2 and 1 fire as follow-ups.
						final Boolean fired = tryFire(player, now, burstLeft < Math.max(1, stats.burstCount));
						if (fired == null) {
							break;
						}
						if (!fired) {
							burstLeft = 0; // dry — abort the rest of the burst
							break;
						}
						burstLeft--;
					}
					if (burstLeft <= 0) {
						burstActive = false;
						// The cooldown is counted from the burst's last shot, not from when the
						// burst ended.
						nextShot = Math.max(nextShot, lastShot + (long) stats.burstCooldownMs);
					}
				}
			}
			default -> {
			}
		}
	}

	/**
	 * Tries to release one round. Returns null when nothing happened (just try again later),
	 * false when a dry-fire or bolt cycle happened instead (stop shooting), true when a round was fired.
	 */
	private @Nullable Boolean tryFire(LocalPlayer player, long now, boolean burstFollow) {
		if (def == null || stats == null) {
			return false;
		}
		if (now < drawEnd || now < meleeEnd || now < boltEnd || pendingBoltAt >= 0) {
			return null;
		}
		if (phase != ShooterState.ReloadPhase.NONE) {
			// a tube/clip loop ends now; keep any queued press for the next tick
			if ((phase == ShooterState.ReloadPhase.TUBE_END || phase == ShooterState.ReloadPhase.CLIP)
					|| (def.reload.type() != GunDef.ReloadType.TUBE
							&& def.reload.type() != GunDef.ReloadType.CLIP)) {
				// Only the intro or loop of a tube or clip reload can be interrupted. Magazine
				// reloads and the end or clip clips just block firing.
				return null;
			}
			// The interrupt attempt itself returns null, so the press stays queued and fires after
			// the 120 ms cooldown.
			send(CancelReloadC2S.INSTANCE);
			GunAnimator.play(player, Clips.pick(stack, "reload_end"), -1f);
			phase = ShooterState.ReloadPhase.NONE;
			reloadPredicted = false;
			nextShot = Math.max(nextShot, now + 120); // short interrupt cooldown
			return null;
		}
		if (inspectEnd > now) {
			GunAnimator.cancel(player);
			inspectEnd = 0;
		}
		if (player.isSprinting()) {
			player.setSprinting(false);
			// Only a shot that comes more than 400 ms after the last sprint block ends starts a
			// new block. For example, sprintTime 0.3 holds fire for 300 ms.
			if (now >= sprintBlockUntil + 400) {
				sprintBlockUntil = now + (long) (stats.sprintTime * 1000f);
				return null; // the first shot out of a sprint waits for the sprint-to-fire time
			}
		}
		if (now < sprintBlockUntil || now < overheatUntil) {
			return null;
		}
		if (GunStacks.isBroken(stack)) {
			dry(player);
			Hints.warn(Component.translatable("message.b7_arsenal.broken"));
			return false;
		}
		// manual action with rounds in the mag but an empty chamber: cycle the bolt instead of firing
		if (def.action == GunDef.Action.MANUAL && unconfirmed == 0
				&& !infinite() && !inventoryFed()) {
			// This is checked only with no unconfirmed shots, because the stack's chamber state
			// lags behind local prediction.
			final GunState gs = GunStacks.state(stack);
			if (!gs.chambered() && gs.ammo() > 0) {
				if (now < nextShot) {
					return null; // wait for the between-round interval, then bolt
				}
				seq++;
				// The bolt cycle is sent as a ShootC2S under a new seq. Returning false stops auto
				// fire and aborts a burst.
				send(new ShootC2S(seq, player.getYRot(), player.getXRot(), aimProgress, 0));
				GunAnimator.play(player, "bolt", stats.boltTime);
				mark(GunActionS2C.BOLT);
				boltEnd = now + (long) (stats.boltTime * 1000f);
				nextShot = Math.max(nextShot, boltEnd); // chamber doesn't take a round instantly
				return false;
			}
		}
		if (rounds() <= 0) {
			dry(player);
			if (!hasReserve()) {
				Hints.warn(Component.translatable("message.b7_arsenal.no_ammo"));
			}
			return false;
		}
		if (now < nextShot) {
			return null; // waiting for the previous round's interval
		}
		final GunDef.TriggerDelay td = def.triggerDelay;
		// The small epsilon keeps float rounding in the charge from stalling the shot just below
		// the threshold.
		if (td != null && triggerCharge + 0.0001f < td.threshold()) {
			return null;
		}
		fire(player, now, burstFollow, td);
		return true;
	}

	private void dry(LocalPlayer player) {
		if (!dryThisPress) {
			dryThisPress = true; // one click per press, never per tick
			ClientFx.dryFire(player, stack);
			mark(GunActionS2C.DRY_FIRE);
		}
	}

	/** Fires one round: predicted ShootC2S, instant local tracer/impact/effects, prediction state. */
	private void fire(LocalPlayer player, long now, boolean burstFollow, GunDef.@Nullable TriggerDelay td) {
		final GunDef def = this.def;
		final GunStats stats = this.stats;
		if (def == null || stats == null) {
			return;
		}
		seq++;
		final float yaw = player.getYRot();
		final float pitch = player.getXRot();

		// Bits are 1 = crouching, 2 = prone and 4 = burst follow-up.
		int flags = 0;
		if (player.isCrouching()) {
			flags |= ShootC2S.SNEAKING; // crouching
		}
		if (prone) {
			flags |= ShootC2S.PRONE; // prone
		}
		if (burstFollow) {
			flags |= ShootC2S.BURST_FOLLOW; // burst follow-up round
		}
		send(new ShootC2S(seq, yaw, pitch, aimProgress, flags));

		// local tracer + predicted impact right out of the muzzle
		final int left = rounds() - 1;
		int fxFlags = 0;
		if (stats.silenced) {
			fxFlags |= ShotFxS2C.SILENCED; // silenced
		}
		final int nth = def.projectile.tracerInterval();
		// A tracer interval of 0 or less marks every round. Otherwise every (nth + 1)th seq is
		// marked. For example, nth 2 marks seq 3, 6, 9.
		if (def.projectile.hasTracer() && (nth <= 0 || Math.floorMod(seq, nth + 1) == 0)) {
			fxFlags |= ShotFxS2C.TRACER; // tracer
		}
		if (left <= 0 && !infinite()) {
			fxFlags |= ShotFxS2C.LAST_ROUND; // last round
		}
		if (stats.explosive) {
			fxFlags |= ShotFxS2C.EXPLOSIVE; // explosive
		}
		float spread = ShotSpread.base(stats, aiming ? aimProgress : 0f, prone,
				player.isCrouching(), player.getDeltaMovement().horizontalDistanceSqr() > 0.0004);
		// The spread is scaled linearly with heat. For example, spreadMin 1, spreadMax 2 and half
		// heat multiply it by 1.5.
		if (def.heat != null) {
			final float hf = heatFraction();
			spread *= def.heat.spreadMin() + (def.heat.spreadMax() - def.heat.spreadMin()) * hf;
		}
		// The seed depends only on the player UUID and seq, not on the local random source.
		ClientFx.localShot(player, stack, yaw, pitch, ShotSpread.seed(player.getUUID(), seq),
				stats.pellets, fxFlags, spread);
		CameraEffects.kick(player, stack, def, stats, prone, aimProgress);

		// bookkeeping
		lastShot = now;
		// Counted as unconfirmed until tick() sees the server's round count drop.
		unconfirmed++;
		shotCounter++;
		// Bloom is capped at 4. For example, recoilPitch 2 adds 0.85 per shot.
		bloom = Math.min(4f, bloom + 0.35f + stats.recoilPitch * 0.25f);
		if (td != null) {
			triggerCharge = Math.max(0f, triggerCharge - td.onFire());
		}

		// interval; manual bolt cycle; overheat
		float interval = burstFollow || burstActive ? stats.burstIntervalMs : stats.intervalMs;
		// The heat fraction here is taken before this shot's heat is added.
		final GunDef.Heat hd = def.heat;
		if (hd != null) {
			interval = FireTiming.heatInterval(interval, hd.rpmMin(), hd.rpmMax(), heatFraction());
			heat += hd.perShot();
			// Reaching max clamps heat and blocks firing for overheatTimeMs. Cooling continues
			// during that time.
			if (heat >= hd.max()) {
				heat = hd.max();
				overheatUntil = now + (long) hd.overheatTimeMs();
			}
		}
		// Depends on nextShot still holding the previous deadline.
		nextShot = FireTiming.nextShot(now, nextShot, interval);

		if (def.action == GunDef.Action.MANUAL && def.bolt != null && left > 0) {
			// The bolt is pulled at least 60 ms, or 35% of the interval, after the shot. For
			// example, a 1000 ms interval pulls it at 350 ms. No pull happens after the last
			// round.
			pendingBoltAt = now + (long) Math.max(60f, stats.intervalMs * 0.35f);
			boltEnd = pendingBoltAt + (long) (stats.boltTime * 1000f);
			nextShot = Math.max(nextShot, boltEnd); // the next shot waits for the cycling bolt
		}
	}

	/** Predicts a reload locally and asks the server for it. */
	public void requestReload(LocalPlayer player) {
		if (def == null || stats == null) {
			return;
		}
		final long now = Util.getMillis();
		if (phase != ShooterState.ReloadPhase.NONE || now < drawEnd || now < meleeEnd || now < boltEnd) {
			return;
		}
		if (def.reload.type() == GunDef.ReloadType.INVENTORY) {
			return; // inventory-fed guns have no gun-side reload
		}
		final GunState gs = GunStacks.state(stack);
		final int capacity = stats.capacity;
		// Shots still unconfirmed are subtracted from the stack's ammo. A chambered gun also needs
		// a round chambered to count as full.
		final boolean full = Math.max(0, gs.ammo() - unconfirmed) >= capacity
				&& (!def.usesChamber() || gs.chambered());
		if (full) {
			return;
		}
		if (!hasReserve()) {
			Hints.warn(Component.translatable("message.b7_arsenal.no_ammo"));
			return;
		}
		// For chambered guns, an empty chamber also selects the empty reload.
		final boolean empty = def.usesChamber() ? (rounds() == 0 || !gs.chambered()) : rounds() == 0;
		send(ReloadC2S.INSTANCE);
		if (inspectEnd > now) {
			GunAnimator.cancel(player);
			inspectEnd = 0;
		}
		burstActive = false;

		String clip = Clips.reloadStart(stack, def, empty);
		float duration;
		switch (def.reload.type()) {
			case MAGAZINE -> {
				final GunDef.Phase ph = stats.reloadPhase(empty);
				if (ph == null) {
					return;
				}
				duration = ph.total();
				reloadFeedAt = now + (long) (ph.feed() * 1000f);
				phase = empty ? ShooterState.ReloadPhase.EMPTY_FEEDING : ShooterState.ReloadPhase.TACTICAL_FEEDING;
			}
			case TUBE, CLIP -> {
				final GunDef.Tube tube = def.reload.tube();
				if (tube == null) {
					return;
				}
				// The intro length is divided by the reload speed. A non-empty intro feeds at its
				// end, while an empty intro feeds at introEmptyFeed.
				duration = (empty ? tube.introEmpty() : tube.intro()) / stats.reloadSpeed(empty);
				reloadFeedAt = now + (long) ((empty ? tube.introEmptyFeed() : duration) * 1000f);
				phase = ShooterState.ReloadPhase.TUBE_INTRO;
				// A clip load is used only for an empty gun, and only when the reserve can fill a
				// whole magazine.
				if (def.reload.type() == GunDef.ReloadType.CLIP && def.reload.clip() != null
						&& empty && reserve >= def.magazine) {
					clip = "reload_clip";
					duration = def.reload.clip().load() / stats.reloadSpeed(empty);
					phase = ShooterState.ReloadPhase.CLIP;
				}
			}
			default -> {
				return;
			}
		}
		reloadStart = now;
		reloadDur = (long) (duration * 1000f);
		reloadPredicted = true;
		// tick() drops the reload if no server reload message arrives within 1500 ms.
		reloadConfirmBy = now + 1500;
		reloadLastServer = now;
		if (clip != null) {
			GunAnimator.play(player, clip, duration);
		}
		// The codes are 12 for a clip load, 1 for an empty reload and 0 for a tactical reload,
		// matching the server action numbers.
		mark(phase == ShooterState.ReloadPhase.CLIP ? GunActionS2C.CLIP_LOAD : empty ? GunActionS2C.RELOAD_START_EMPTY : GunActionS2C.RELOAD_START);
	}

	/** Predicts the next fire mode and sends FIRE_MODE (server authoritative). */
	public void requestFireMode(LocalPlayer player) {
		if (def == null || def.fireModes.size() < 2) {
			return;
		}
		final FireMode current = fireMode();
		final int index = def.fireModes.indexOf(current);
		// If the current mode is not in the list, indexOf gives -1 and the first mode is picked.
		predictedMode = def.fireModes.get((index + 1) % def.fireModes.size());
		// fireMode() keeps this prediction for 2000 ms unless the stack agrees sooner.
		predictedModeUntil = Util.getMillis() + 2000;
		burstActive = false;
		send(FireModeC2S.INSTANCE);
		GunAnimator.play(player, "fire_select", -1f);
		mark(GunActionS2C.FIRE_MODE);
		Hints.info(Component.translatable(predictedMode.translationKey()));
	}

	public void requestInspect(LocalPlayer player) {
		if (def == null) {
			return;
		}
		final long now = Util.getMillis();
		if (phase != ShooterState.ReloadPhase.NONE || now < drawEnd || now < meleeEnd || now < boltEnd) {
			return;
		}
		// Inspect is refused while aiming, within 250 ms of a shot, or while an inspect is already
		// running.
		if (aimProgress > 0.05f || now - lastShot < 250 || inspectEnd > now) {
			return;
		}
		send(InspectC2S.INSTANCE);
		final String clip = rounds() == 0 ? Clips.pick(stack, "inspect_empty", "inspect") : "inspect";
		final float len = GunAnimator.length(Clips.gunId(stack), clip);
		GunAnimator.play(player, clip, -1f);
		// Falls back to 3 s when the clip length is unknown.
		inspectEnd = now + (long) ((len > 0 ? len : 3f) * 1000f);
		mark(GunActionS2C.INSPECT);
	}

	public void requestMelee(LocalPlayer player) {
		if (def == null || stats == null) {
			return;
		}
		final long now = Util.getMillis();
		if (now < meleeEnd || now < drawEnd || phase != ShooterState.ReloadPhase.NONE) {
			return;
		}
		send(MeleeC2S.INSTANCE);
		if (inspectEnd > now) {
			inspectEnd = 0;
		}
		// The melee duration has a floor of 0.25 s, which also sets meleeEnd.
		final float dur = Math.max(0.25f, stats.meleeCooldown);
		GunAnimator.play(player, "melee", dur);
		meleeStart = now;
		meleeEnd = now + (long) (dur * 1000f);
		mark(GunActionS2C.MELEE);
	}

	public void toggleProne() {
		// Leaving prone is always allowed. Entering it needs the server option and a held gun
		// that allows prone.
		if (!B7Config.on(B7Config.SERVER.allowProne, true)
				|| (!prone && (def == null || !def.canProne))) {
			return;
		}
		setProne(!prone);
	}

	private void setProne(boolean value) {
		if (prone == value) {
			return;
		}
		prone = value;
		send(new ProneC2S(value));
		// prone is shown with the forced swimming pose
		final LocalPlayer player = Minecraft.getInstance().player;
		if (player != null) {
			if (value) {
				// The forced pose is cleared only if it is still SWIMMING, so a pose forced by
				// something else is kept.
				player.setForcedPose(Pose.SWIMMING);
			} else if (player.getForcedPose() == Pose.SWIMMING) {
				player.setForcedPose(null);
			}
		}
	}

	// ---- server feedback (play animations the local player did not predict) ----

	public void onServerAction(GunActionS2C act) {
		final LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) {
			return;
		}
		refreshHeld(player);
		final long now = Util.getMillis();
		final float dur = act.durationMs() / 1000f;
		final boolean predicted = predictedRecently(act.action(), now);

		switch (act.action()) {
			case GunActionS2C.RELOAD_START, GunActionS2C.RELOAD_START_EMPTY -> { // tactical / empty reload
				if (def == null) {
					return;
				}
				final boolean empty = act.action() == GunActionS2C.RELOAD_START_EMPTY;
				// A confirmed reload keeps its local timing, taking only the server's duration. A
				// CLIP phase keeps its own duration.
				final boolean confirm = reloadPredicted && phase != ShooterState.ReloadPhase.NONE;
				reloadLastServer = now;
				reloadPredicted = false;
				if (confirm) {
					if (act.durationMs() > 0 && phase != ShooterState.ReloadPhase.CLIP) {
						reloadDur = act.durationMs();
					}
					return; // the locally predicted reload keeps running
				}
				reloadStart = now;
				reloadDur = Math.max(1, act.durationMs());
				final String clip = Clips.forAction(stack, def, act.action(), false);
				if (clip != null) {
					GunAnimator.play(player, clip, dur);
				}
				if (def.reload.type() == GunDef.ReloadType.MAGAZINE) {
					phase = empty ? ShooterState.ReloadPhase.EMPTY_FEEDING : ShooterState.ReloadPhase.TACTICAL_FEEDING;
					final GunDef.Phase ph = stats == null ? null : stats.reloadPhase(empty);
					reloadFeedAt = now + (long) ((ph != null ? ph.feed() : dur * 0.7f) * 1000f);
				} else {
					phase = ShooterState.ReloadPhase.TUBE_INTRO;
				}
			}
			case GunActionS2C.RELOAD_FEED -> { // rounds fed
				reloadLastServer = now;
				if (phase == ShooterState.ReloadPhase.EMPTY_FEEDING) {
					phase = ShooterState.ReloadPhase.EMPTY_FINISHING;
				} else if (phase == ShooterState.ReloadPhase.TACTICAL_FEEDING) {
					phase = ShooterState.ReloadPhase.TACTICAL_FINISHING;
				}
				// Tube-fed guns do not change phase here, but the predicted shots are still
				// cleared.
				unconfirmed = 0; // the new rounds landed server-side
			}
			case GunActionS2C.RELOAD_END -> { // reload end
				reloadPredicted = false;
				reloadLastServer = now;
				if (def == null || def.reload.type() == GunDef.ReloadType.MAGAZINE) {
					phase = ShooterState.ReloadPhase.NONE;
				} else {
					phase = ShooterState.ReloadPhase.TUBE_END;
					reloadStart = now;
					reloadDur = Math.max(1, act.durationMs());
					GunAnimator.play(player, "reload_end", dur);
					// A zero duration ends the tube reload at once instead of waiting on
					// reloadDur.
					if (act.durationMs() <= 0) {
						phase = ShooterState.ReloadPhase.NONE;
					}
				}
			}
			case GunActionS2C.RELOAD_CANCEL -> { // reload cancelled
				if (phase != ShooterState.ReloadPhase.NONE) {
					GunAnimator.cancel(player);
				}
				phase = ShooterState.ReloadPhase.NONE;
				reloadPredicted = false;
			}
			case GunActionS2C.BOLT -> { // bolt
				// The clip is played only if neither a prediction nor the delayed local pull will
				// play it. When predicted, the lock ends 200 ms earlier to allow for latency.
				if (!predicted && pendingBoltAt < 0) {
					pendingBoltAt = -1;
					GunAnimator.play(player, "bolt", dur);
				}
				boltEnd = Math.max(boltEnd, now + Math.max(0, act.durationMs()) - (predicted ? 200 : 0));
			}
			case GunActionS2C.DRAW -> { // draw
				if (!predicted) {
					drawStart = now;
					drawEnd = now + act.durationMs();
					GunAnimator.play(player, "draw", dur);
				}
			}
			case GunActionS2C.INSPECT -> { // inspect
				if (!predicted) {
					final String clip = Clips.forAction(stack, def, act.action(), rounds() == 0);
					if (clip != null) {
						GunAnimator.play(player, clip, act.durationMs() > 0 ? dur : -1f);
					}
					// The inspect lock has a floor of 500 ms.
					inspectEnd = now + Math.max(500, act.durationMs());
				}
			}
			case GunActionS2C.MELEE -> { // melee
				if (!predicted) {
					GunAnimator.play(player, "melee", act.durationMs() > 0 ? dur : -1f);
					meleeStart = now;
					meleeEnd = now + Math.max(250, act.durationMs());
				}
			}
			case GunActionS2C.FIRE_MODE -> { // fire mode
				final FireMode[] modes = FireMode.values();
				// The value is an index into FireMode.values(). Out-of-range values are ignored,
				// but the clip still plays.
				if (act.value() >= 0 && act.value() < modes.length) {
					predictedMode = modes[act.value()];
					predictedModeUntil = now + 1500;
				}
				if (!predicted) {
					GunAnimator.play(player, "fire_select", -1f);
				}
			}
			case GunActionS2C.DRY_FIRE -> { // dry fire
				// Matches the mark(GunActionS2C.DRY_FIRE) made by dry().
				if (!predictedRecently(GunActionS2C.DRY_FIRE, now)) {
					ClientFx.dryFire(player, stack);
				}
			}
			case GunActionS2C.TUBE_LOOP -> { // tube reload loop
				phase = ShooterState.ReloadPhase.TUBE_LOOP;
				reloadStart = now;
				reloadDur = act.durationMs();
				reloadLastServer = now;
				reloadPredicted = false;
				GunAnimator.play(player, "reload_loop", dur);
			}
			case GunActionS2C.CLIP_LOAD -> { // clip reload
				reloadLastServer = now;
				final boolean confirm = reloadPredicted && phase == ShooterState.ReloadPhase.CLIP;
				reloadPredicted = false;
				if (!confirm) {
					phase = ShooterState.ReloadPhase.CLIP;
					reloadStart = now;
					GunAnimator.play(player, "reload_clip", dur);
				}
				if (act.durationMs() > 0) {
					reloadDur = act.durationMs();
				}
			}
			case GunActionS2C.DENIED -> { // denied
				if (reloadPredicted || phase != ShooterState.ReloadPhase.NONE) {
					GunAnimator.cancel(player);
					phase = ShooterState.ReloadPhase.NONE;
					reloadPredicted = false;
				}
				if (inspectEnd > now) {
					inspectEnd = 0;
				}
				unconfirmed = 0;
				// DENY_BUSY right after a predicted bolt cycle only clears state, without a notice.
				if (act.value() == GunActions.DENY_BUSY && predictedRecently(GunActionS2C.BOLT, now)) {
					return; // a just-predicted bolt was denied: no notice
				}
				Hints.warn(Component.translatableWithFallback("hud.b7_arsenal.denied", "Not possible right now"));
			}
			default -> {
			}
		}
	}

	// ---- prediction dedup ----

	private void mark(int action) {
		// Codes outside 0..15 are never recorded, so predictedRecently always reports them as not
		// predicted.
		if (action >= 0 && action < predictedAt.length) {
			predictedAt[action] = Util.getMillis();
		}
	}

	private boolean predictedRecently(int action, long now) {
		return action >= 0 && action < predictedAt.length && now - predictedAt[action] < PREDICT_WINDOW;
	}

	static void send(CustomPacketPayload payload) {
		// With no connection the payload is silently dropped, while local prediction still
		// proceeds.
		if (Minecraft.getInstance().getConnection() != null) {
			ClientPacketDistributor.sendToServer(payload);
		}
	}
}
