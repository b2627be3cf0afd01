package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.event.GunHandlingEvents;
import de.ixvenia.b7arsenal.api.event.GunReloadEvent;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.net.AimC2S;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.net.FireModeC2S;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.InspectC2S;
import de.ixvenia.b7arsenal.core.net.MeleeC2S;
import de.ixvenia.b7arsenal.core.net.ProneC2S;
import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server tick for the handling systems plus their small C2S handlers. */
public final class HandlingService {
	private HandlingService() {
	}

	/** Movement-modifier identity — updated in place, so it never stacks. */
	static final Identifier SPEED_MODIFIER = B7.id("gun_handling");
	/** Lower clamp for the melee reach. */
	static final double MIN_MELEE_REACH = 2.0;

	/** Per-player server tick: held item, movement flag, reload, bolt, melee, heat, prone and movement speed. */
	static void tick(final ServerPlayer player) {
		final ServerShooter shooter = Shooters.get(player);
		final long now = ServerShooter.now();
		syncHeld(shooter);
		// Only horizontal motion counts, so jumping or falling alone never sets the flag.
		// Comparing squared distance against 0.0004 (0.02²) avoids a square root.
		final double dx = player.getX() - shooter.lastX;
		final double dz = player.getZ() - shooter.lastZ;
		shooter.moving = dx * dx + dz * dz > 0.0004; // ~0.02 blocks per tick
		// The last position is stored after the check, so each tick measures against the previous
		// tick.
		shooter.lastX = player.getX();
		shooter.lastZ = player.getZ();
		ReloadService.tick(shooter, now);
		tickBolt(shooter, now);
		tickMelee(shooter, now);
		tickHeat(shooter, now);
		tickProne(shooter);
		// The speed modifier is refreshed only every second tick, so a penalty change can take
		// effect up to one tick late.
		if (player.tickCount % 2 == 0) {
			updateMovement(shooter);
		}
		// Stored after all steps so that the next tick can read this tick's sprint state.
		shooter.wasSprinting = player.isSprinting();
	}

	/** Detects slot/item changes: cancels reloads, resets hold state, resolves draw/holster timings + hooks. */
	static void syncHeld(final ServerShooter shooter) {
		final ServerPlayer player = shooter.player;
		final int slot = player.getInventory().getSelectedSlot();
		final ItemStack held = player.getMainHandItem();
		final Item heldItem = held.getItem();
		// The comparison is by Item, not by stack. Switching to another stack of the same item in
		// the same slot is not treated as a switch.
		if (slot == shooter.heldSlot && heldItem == shooter.heldItem) {
			return;
		}
		final Item previous = shooter.heldItem;
		// A negative heldSlot marks a shooter that has never been synced. The first draw has no
		// holster or draw time and is not broadcast.
		final boolean first = shooter.heldSlot < 0;
		shooter.heldSlot = slot;
		shooter.heldItem = heldItem;
		if (shooter.reload != null) {
			ReloadService.cancel(shooter, GunReloadEvent.Reason.SWITCHED, true);
		}
		shooter.aiming = false;
		shooter.pendingMelee = null;
		shooter.boltEndMs = 0L;
		shooter.boltFed = true;
		shooter.burstShots = 0;
		// Heat doesn't follow the player to another weapon.
		shooter.heatValue = 0.0f;
		shooter.resetControl(); // also on the very first draw
		shooter.invalidateStats();
		final long now = ServerShooter.now();
		final GunDef newDef = Defs.gun(held);
		if (newDef == null) {
			shooter.drawEndMs = 0L;
			return;
		}
		// The previous stack is no longer held, so a fresh stack of the previous item is used to
		// look up its definition.
		final GunDef previousDef = Defs.gun(new ItemStack(previous));
		// Times are in seconds and converted to ms. The old gun's holster time and the new gun's
		// draw time are added; for example, holster 0.4 s and draw 0.6 s give drawEndMs = now +
		// 1000.
		final float holster = previousDef == null || first ? 0.0f : previousDef.times.holster() * 1000.0f;
		final float draw = first ? 0.0f : newDef.times.draw() * 1000.0f;
		final GunHandlingEvents.Draw event = new GunHandlingEvents.Draw(player, held, previousDef != null ? new ItemStack(previous) : null, LogicalSide.SERVER, draw, holster);
		NeoForge.EVENT_BUS.post(event);
		shooter.drawStartMs = now;
		// Listeners may change both times. A negative sum is clamped to 0, so drawEndMs never lies
		// before now.
		shooter.drawEndMs = now + (long) Math.max(0.0f, event.holsterTimeMs + event.drawTimeMs);
		shooter.lastShotMs = 0L; // first shot after switching is always immediate
		shooter.cadenceCarryMs = 0.0;
		// Draw animation for the other players; not sent on the very first sync.
		if (!first) {
			GunActions.others(player, GunActionS2C.DRAW, (long) event.drawTimeMs, (int) event.holsterTimeMs);
		}
	}

	/** Starts a bolt cycle: the round is fed at the feed time (default 0.3 s), ready again after the bolt time (default 0.6 s). */
	static void startBolt(final ServerShooter shooter, final GunStats stats, final long now) {
		final float cycle = stats.boltTime > 0.0f ? stats.boltTime : 0.6f;
		// The feed point is capped at the cycle length, so the round is never chambered after the
		// bolt is ready. For example, boltTime 0.8 with boltFeed 1.0 feeds at 0.8 s. Without a
		// bolt time, boltFeed is ignored and the defaults apply.
		final float feed = stats.boltTime > 0.0f ? Math.min(stats.boltFeed, stats.boltTime) : 0.3f;
		shooter.boltStartMs = now;
		shooter.boltFeedAtMs = now + (long) (feed * 1000.0f);
		shooter.boltEndMs = now + (long) (cycle * 1000.0f);
		shooter.boltFed = false;
		GunActions.all(shooter.player, GunActionS2C.BOLT, shooter.boltEndMs - now, 0);
	}

	/** Chambers a round from the magazine once the bolt reaches its feed point. */
	private static void tickBolt(final ServerShooter shooter, final long now) {
		// boltFed true also means idle. syncHeld sets it so that a weapon switch cancels a pending
		// feed.
		if (shooter.boltFed || now < shooter.boltFeedAtMs) {
			return;
		}
		// Marked fed before the checks, so after a switch the feed is dropped for good instead of
		// being retried every tick.
		shooter.boltFed = true;
		final ItemStack held = shooter.player.getMainHandItem();
		if (Defs.gun(held) == null || shooter.heldSlot != shooter.player.getInventory().getSelectedSlot()) {
			return;
		}
		final GunState state = GunStacks.state(held);
		// A round is only moved when the chamber is empty and the magazine has one; otherwise
		// nothing is consumed.
		if (!state.chambered() && state.ammo() > 0) {
			GunStacks.setState(held, state.withAmmo(state.ammo() - 1).withChambered(true));
		}
	}

	/**
	 * Bleeds off heat once the cooling delay after the last shot has passed, or right away while
	 * overheated. Every shot restarts the delay because lastHeatShotMs keeps moving.
	 */
	private static void tickHeat(final ServerShooter shooter, final long now) {
		if (shooter.heatValue <= 0.0f) {
			return;
		}
		final GunDef def = shooter.heldDef();
		if (def == null || def.heat == null) {
			shooter.heatValue = 0.0f; // held weapon has no heat model
			return;
		}
		// Cooling waits out the delay after the last shot, unless the gun is overheated.
		if (now - shooter.lastHeatShotMs < def.heat.coolingDelayMs() && !shooter.overheated(now)) {
			return;
		}
		// cooling is per second and this runs once per tick (20 per second); cooling 40 removes 2
		// heat per tick. The result never goes below 0.
		shooter.heatValue = Math.max(0.0f, shooter.heatValue - def.heat.cooling() / 20.0f);
	}

	/** Applies a prone request when the held gun and config allow it; [#tickProne] keeps enforcing the conditions. */
	static void handleProne(final ProneC2S msg, final IPayloadContext ctx) {
		final ServerPlayer player = B7Network.player(ctx);
		if (player != null) {
			final ServerShooter shooter = Shooters.get(player);
			final GunDef def = shooter.heldDef();
			// A request to stand is always granted; a request to go prone only when every
			// condition holds.
			setProne(shooter, msg.prone()
					&& def != null && def.canProne && B7Config.on(B7Config.SERVER.allowProne, true)
					&& !player.isPassenger() && !player.isInWater() && !player.getAbilities().flying);
		}
	}

	/** Sets the stance through the native SWIMMING forced pose. */
	static void setProne(final ServerShooter shooter, final boolean prone) {
		if (shooter.prone == prone) {
			return;
		}
		shooter.prone = prone;
		if (prone) {
			shooter.player.setForcedPose(Pose.SWIMMING);
		} else if (shooter.player.getForcedPose() == Pose.SWIMMING) {
			shooter.player.setForcedPose(null);
		}
	}

	/** Drops prone as soon as its conditions no longer hold. */
	private static void tickProne(final ServerShooter shooter) {
		if (shooter.prone) {
			final ServerPlayer player = shooter.player;
			final GunDef def = shooter.heldDef();
			if (def == null || !def.canProne || player.isPassenger() || player.isInWater()
					|| player.getAbilities().flying || player.isSprinting()) {
				setProne(shooter, false);
			}
		}
	}

	static void handleAim(final AimC2S msg, final IPayloadContext ctx) {
		final ServerPlayer player = B7Network.player(ctx);
		if (player == null) {
			return;
		}
		final ServerShooter shooter = Shooters.get(player);
		final ItemStack held = player.getMainHandItem();
		final GunStats stats = shooter.stats();
		// A null stats value means no gun is held.
		if (stats == null || !msg.aiming() || shooter.reload != null) {
			shooter.aiming = false; // can always be RELEASED, but never AIM during a reload
			return;
		}
		// The event is posted only on entering aim, so repeated aim packets keep the original
		// start time.
		if (!shooter.aiming) {
			final GunHandlingEvents.Aim event = new GunHandlingEvents.Aim(player, held, LogicalSide.SERVER, stats.adsTime);
			NeoForge.EVENT_BUS.post(event);
			// adsTime is in seconds. If a listener sets it to 0, entering zoom still takes 20 ms.
			shooter.aimTimeMs = Math.max(20.0f, event.adsTime * 1000.0f); // no event change may make entering zoom instantaneous
			shooter.aiming = true;
			shooter.aimStartMs = ServerShooter.now();
		}
	}

	/** Cycles to the next fire mode of the held gun. */
	static void handleFireMode(final FireModeC2S msg, final IPayloadContext ctx) {
		final ServerPlayer player = B7Network.player(ctx);
		if (player == null) {
			return;
		}
		final ServerShooter shooter = Shooters.get(player);
		final ItemStack held = player.getMainHandItem();
		final GunDef def = Defs.gun(held);
		if (def == null || def.fireModes.size() < 2) {
			return; // single-mode weapons
		}
		if (shooter.reload != null) {
			// No mode switch during a reload.
			GunActions.deny(player, GunActions.DENY_BUSY);
			return;
		}
		final GunState state = GunStacks.state(held);
		// indexOf gives -1 for a mode not in the list, and (-1 + 1) % size = 0, so the cycle falls
		// back to the first mode.
		final int index = def.fireModes.indexOf(state.fireMode());
		final FireMode next = def.fireModes.get((index + 1) % def.fireModes.size());
		GunStacks.setState(held, state.withFireMode(next));
		shooter.burstShots = 0;
		shooter.invalidateStats();
		GunActions.all(player, GunActionS2C.FIRE_MODE, 500L, next.ordinal());
	}

	static void handleInspect(final InspectC2S msg, final IPayloadContext ctx) {
		final ServerPlayer player = B7Network.player(ctx);
		if (player == null) {
			return;
		}
		final ServerShooter shooter = Shooters.get(player);
		final long now = ServerShooter.now();
		// Inspect requests in these states are dropped without a deny.
		if (shooter.heldDef() == null || shooter.reload != null || shooter.drawing(now) || shooter.boltCycling(now)) {
			return;
		}
		// Extra value 1 marks an empty weapon.
		GunActions.others(player, GunActionS2C.INSPECT, 0L, GunStacks.state(player.getMainHandItem()).totalRounds() == 0 ? 1 : 0);
	}

	/** Starts a melee strike with the held gun; the hit resolves after the windup in [#tickMelee]. */
	static void handleMelee(final MeleeC2S msg, final IPayloadContext ctx) {
		final ServerPlayer player = B7Network.player(ctx);
		if (player == null || !player.isAlive() || !B7Config.on(ServerGameplayConfig.INSTANCE.meleeEnabled, true)) {
			return;
		}
		final ServerShooter shooter = Shooters.get(player);
		final long now = ServerShooter.now();
		final ItemStack held = player.getMainHandItem();
		final GunStats stats = shooter.stats();
		if (stats == null || now < shooter.meleeReadyMs || shooter.pendingMelee != null
				|| shooter.drawing(now)) {
			GunActions.deny(player, GunActions.DENY_BUSY);
			return;
		}
		if (shooter.reload != null) {
			ReloadService.cancel(shooter, GunReloadEvent.Reason.CANCELLED, true);
		}
		final GunDef.MeleeData data = stats.melee;
		// Defaults when the gun has no melee data: 1 damage, 0.5 knockback, a 40° cone and a 0.1 s
		// windup.
		final float baseDamage = data != null ? data.damage() : 1.0f;
		final float baseKnockback = data != null ? data.knockback() : 0.5f;
		final float baseAngle = data != null ? data.angle() : 40.0f;
		final float windup = data != null ? data.windup() : 0.10f;
		final GunHandlingEvents.MeleePre pre = new GunHandlingEvents.MeleePre(player, held, baseDamage, baseKnockback, stats.meleeReach, baseAngle);
		NeoForge.EVENT_BUS.post(pre);
		// A cancelled strike sets no cooldown and sends no deny.
		if (pre.isCanceled()) {
			return;
		}
		// The cooldown is at least windup + 50 ms; with windup 0.1 s and meleeCooldown 0 that is
		// 150 ms.
		final long cooldown = (long) (Math.max(windup + 0.05f, stats.meleeCooldown) * 1000.0f);
		shooter.meleeReadyMs = now + cooldown;
		shooter.meleeAnimEndMs = now + (long) (windup * 1000.0f) + 150L;
		shooter.aiming = false; // a strike breaks the zoom
		// The selected slot is recorded so the strike can be dropped if the player switches slots
		// before it lands.
		shooter.pendingMelee = new ServerShooter.PendingMelee(now + (long) (windup * 1000.0f), pre.damage, pre.knockback, pre.reach, pre.angle, player.getInventory().getSelectedSlot());
		GunActions.all(player, GunActionS2C.MELEE, cooldown, 0);
	}

	/** Resolves a due [ServerShooter.PendingMelee] — gun still held in that slot, cone, line of sight and friendly-fire check. */
	private static void tickMelee(final ServerShooter shooter, final long now) {
		final ServerShooter.PendingMelee pending = shooter.pendingMelee;
		if (pending == null || now < pending.atMs()) {
			return;
		}
		// Cleared before the checks, so a dropped strike is never retried.
		shooter.pendingMelee = null;
		final ServerPlayer player = shooter.player;
		final ItemStack held = player.getMainHandItem();
		if (!GunStacks.isGun(held) || player.getInventory().getSelectedSlot() != pending.slot()) {
			return; // weapon/slot switched in the meantime — the strike is dropped
		}
		final ServerLevel level = player.level();
		final Vec3 eye = player.getEyePosition();
		final Vec3 look = player.getViewVector(1.0f);
		// The reach never drops below MIN_MELEE_REACH.
		final double reach = Math.max(MIN_MELEE_REACH, pending.reach());
		// The cone is the full angle, so each side allows half of it, with at least 5° in total.
		// For example, 40° gives cos(20°) ≈ 0.94 as the minimum dot product.
		final double minDot = Math.cos(Math.toRadians(Math.max(5.0f, pending.angle()) / 2.0));
		// The search box extends one block beyond the reach; the exact range test follows below.
		final AABB box = player.getBoundingBox().inflate(reach + 1.0);
		int hits = 0;
		for (final Entity entity : level.getEntities(player, box, e -> e instanceof LivingEntity && e.isAlive() && e.isPickable() && !e.isSpectator())) {
			final Vec3 center = entity.getBoundingBox().getCenter();
			final Vec3 to = center.subtract(eye);
			// Distance is measured to the near side of the target: the distance to its centre
			// minus half its width.
			if (Math.max(0.0, to.length() - entity.getBbWidth() * 0.5) > reach || to.normalize().dot(look) < minDot) {
				continue;
			}
			// A block collider between the eye and the target's centre stops the hit.
			if (level.clip(new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.BLOCK) {
				continue;
			}
			if (entity instanceof Player && !B7Config.on(B7Config.SERVER.friendlyFire, true)) {
				continue; // friendly fire off
			}
			// Reset the hit cooldown so the strike lands even right after other damage.
			if (entity instanceof LivingEntity living) {
				living.damageCooldownTime = 0;
			} else {
				entity.setInvulnerableTime(0);
			}
			if (entity.hurtServer(level, level.damageSources().source(B7DamageTypes.MELEE, player, player), pending.damage())) {
				hits++;
				if (pending.knockback() > 0.0f && entity instanceof LivingEntity living) {
					// knockback pushes away from the given direction, so passing the negated look
					// pushes the target along the view direction.
					living.knockback(pending.knockback(), -look.x, -look.z, level.damageSources().source(B7DamageTypes.MELEE, player, player), pending.damage());
				}
			}
		}
		// Posted even when nothing was hit (hits = 0).
		NeoForge.EVENT_BUS.post(new GunHandlingEvents.MeleePost(player, held, hits));
	}

	private static void updateMovement(final ServerShooter shooter) {
		final ServerPlayer player = shooter.player;
		final AttributeInstance attribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (attribute == null) {
			return;
		}
		final GunStats stats = shooter.stats();
		double modifier = 0.0;
		if (stats != null) {
			final boolean reloading = shooter.reload != null;
			// The total is a fraction of speed. For example, 4 kg at the default -0.015 per kg
			// gives -0.06; moveBase, and moveAim or moveReload when active, are added to that.
			final float penalty = (float) (stats.weight * B7Config.num(B7Config.SERVER.weightSpeedPerKg, -0.015)) + stats.moveBase
					+ (shooter.aiming ? stats.moveAim : 0.0f) + (reloading ? stats.moveReload : 0.0f);
			final GunHandlingEvents.Movement event = new GunHandlingEvents.Movement(player, player.getMainHandItem(), LogicalSide.SERVER, shooter.aiming, reloading, penalty);
			NeoForge.EVENT_BUS.post(event);
			// Clamped to -90 % .. +50 %.
			modifier = Math.max(-0.9, Math.min(0.5, event.modifier));
		}
		// A near-zero result removes the modifier instead of applying a value of about 0.
		if (Math.abs(modifier) < 1.0e-4) {
			if (attribute.hasModifier(SPEED_MODIFIER)) {
				attribute.removeModifier(SPEED_MODIFIER);
			}
			shooter.appliedMoveMod = 0.0;
			return;
		}
		// Only touch the attribute on a real change or when the modifier went missing.
		// Transient = not saved with the player.
		if (Double.isNaN(shooter.appliedMoveMod)
				|| !(Math.abs(shooter.appliedMoveMod - modifier) < 1.0e-4)
				|| !attribute.hasModifier(SPEED_MODIFIER)) {
			attribute.addOrUpdateTransientModifier(new AttributeModifier(SPEED_MODIFIER, modifier, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			shooter.appliedMoveMod = modifier;
		}
	}

	/** Takes off the movement modifier. */
	static void clearMovement(final ServerPlayer player) {
		// appliedMoveMod is not reset here; updateMovement adds the modifier again because
		// hasModifier then returns false.
		final AttributeInstance attribute = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (attribute != null && attribute.hasModifier(SPEED_MODIFIER)) {
			attribute.removeModifier(SPEED_MODIFIER);
		}
	}
}
