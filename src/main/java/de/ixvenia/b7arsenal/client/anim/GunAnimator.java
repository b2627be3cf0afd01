package de.ixvenia.b7arsenal.client.anim;

import de.ixvenia.b7arsenal.api.B7ArsenalApi;
import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.client.fx.ClientFx;
import de.ixvenia.b7arsenal.client.fx.GunSounds;
import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.model.GeoPose;
import de.ixvenia.b7arsenal.client.render.GunAssets;
import de.ixvenia.b7arsenal.client.render.GunVisual;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The client-side runtime of the gun animation system: a visual-only per-shooter state machine and
 * layered animation playback:
 *
 * <ul>
 *   <li><b>Base layers</b> (always, blended by weight): {@code idle}, {@code sprint}.</li>
 *   <li><b>Action</b> — at most one, time-advanced from when it was entered. Completing removes it and
 *       blends back to base.</li>
 *   <li><b>Overlay</b> — added on top while shooting ({@code shoot}/{@code shoot_last}).</li>
 * </ul>
 *
 * <p>Blending is manual: the sprint layer lerps toward its sampled transforms by weight, an action
 * snapshots the previous transform and blends for a fixed {@link #BLEND} seconds, and an overlay is
 * added through a scratch buffer. Cue times come from the clip data.
 */
public final class GunAnimator {
	private GunAnimator() {}

	/** Fixed blend time in seconds between state machine states. */
	public static final float BLEND = 0.12f;

	// per-shooter visual state machine. tick() evicts entries of shooters not seen for a while, and the
	// whole map is cleared when the client level changes.
	private static final Int2ObjectMap<State> STATES = new Int2ObjectOpenHashMap<>();
	private static final Map<GeoModel, WeakReference<GeoPose>> STATIC_POSES =
			new WeakHashMap<>();

	static final class State {
		@Nullable GeoPose pose;
		/**
		 * These buffers stay empty until reset() sizes them to boneCount * 3.
		 */
		float[] lastRot = new float[0], lastPos = new float[0], lastScl = new float[0];
		float[] tRot = new float[0], tPos = new float[0], tScl = new float[0];
		float @Nullable [] snapRot, snapPos, snapScl;
		final float[] scratch = new float[3];
		/**
		 * -1e9 acts as "never", so the elapsed blend time is always far beyond BLEND.
		 */
		double blendStart = -1e9;
		double lastEval;
		double lastSeen;
		double autoDrawAt = -1e9;
		@Nullable String action, overlay;
		double actionStart, overlayStart;
		float actionSeconds, overlaySeconds;
		float actionCue = -1, overlayCue = -1;
		float sprint;
		float lastActionProgress = -1;
		@Nullable AnimClip lastActionClip;
		@Nullable Item lastItem;
		@Nullable Identifier lastGun;
		boolean lockedEmpty, ejected;

		void reset(GeoModel m) {
			this.pose = new GeoPose(m);
			int n = m.boneCount() * 3;
			lastRot = new float[n];
			lastPos = new float[n];
			lastScl = new float[n];
			Arrays.fill(lastScl, 1);
			tRot = new float[n];
			tPos = new float[n];
			tScl = new float[n];
			snapRot = null;
			blendStart = -1e9;
		}

		void snapshot(double now) {
			snapshotFrom(lastRot, lastPos, lastScl, now);
		}

		void snapshotFrom(float[] rot, float[] pos, float[] scl, double now) {
			// There is nothing to copy before reset() or for a model with no bones.
			if (rot.length == 0) return;
			if (snapRot == null || snapRot.length != rot.length) {
				snapRot = new float[rot.length];
				snapPos = new float[rot.length];
				snapScl = new float[rot.length];
			}
			System.arraycopy(rot, 0, snapRot, 0, rot.length);
			System.arraycopy(pos, 0, snapPos, 0, pos.length);
			System.arraycopy(scl, 0, snapScl, 0, scl.length);
			blendStart = now;
		}
	}

	// ---- shooter state machine (action slot) -----------

	/** Enter an action or overlay state from the client event pipeline. */
	public static void play(LivingEntity e, String anim, float seconds) {
		if (e == null || anim == null || anim.isEmpty()) return;
		double now = now();
		State st = state(e);
		if (anim.equals("idle")) {
			// Only the action slot is cleared, and a running overlay continues.
			cancel(e); // a gun-state event replaces any running action
		} else if (anim.equals("shoot") || anim.equals("shoot_last")) {
			st.overlay = anim;
			st.overlayStart = now;
			st.overlaySeconds = seconds;
			st.overlayCue = -1;
			if (anim.equals("shoot_last")) st.lockedEmpty = true;
		} else {
			// ignore a draw request arriving shortly after the automatic draw on equip, so it does not
			// restart the draw that is already playing
			if (anim.equals("draw") && now - st.autoDrawAt < 0.30) return;
			st.snapshot(now); // retarget: blend from the current mix
			st.ejected = false;
			st.action = anim;
			st.actionStart = now;
			st.actionSeconds = seconds;
			st.actionCue = -1;
			// A reload or bolt clears the lock, so the locked shoot_last pose does not return when
			// the action ends, even if the stack is still empty.
			if (anim.startsWith("reload") || anim.equals("bolt")) st.lockedEmpty = false;
		}
	}

	/** Drop the action state; the pose blends back to base over {@link #BLEND}. */
	public static void cancel(LivingEntity e) {
		if (e == null) return;
		State st = STATES.get(e.getId());
		if (st != null && st.action != null) {
			st.snapshot(now());
			st.action = null;
		}
	}

	/** Returns whether the gun's visual has a clip with the given name. */
	public static boolean has(Identifier gun, String anim) {
		GunVisual gv = GunAssets.gun(gun);
		return gv != null && gv.anims.has(anim);
	}

	/** Returns the length of the named clip in seconds, or -1 when absent. */
	public static float length(Identifier gun, String anim) {
		GunVisual gv = GunAssets.gun(gun);
		AnimClip c = gv == null ? null : gv.anims.get(anim);
		return c == null ? -1 : c.length;
	}

	public static double now() {
		return Util.getNanos() * 1e-9;
	}

	/** the action currently playing, or null */
	public static @Nullable String currentAction(LivingEntity e) {
		State st = STATES.get(e.getId());
		return st == null ? null : st.action;
	}

	/** Returns the most recently evaluated action progress normalized to 0..1, or -1 when none played. */
	public static float actionProgress(LivingEntity e) {
		State st = STATES.get(e.getId());
		return st == null || st.action == null ? -1f : st.lastActionProgress;
	}

	/** Returns the most recently evaluated action clip, or null when no action is active. */
	public static @Nullable AnimClip currentActionClip(LivingEntity e) {
		State st = STATES.get(e.getId());
		return st == null ? null : st.lastActionClip;
	}

	// ---- the per-frame evaluation -------------------------------------------

	/**
	 * Evaluate all layers into the shooter's pose — the blended, weighted transform set the renderer uses
	 * for this frame. When {@code fullRoot} is false the root bone's rotation and translation are
	 * scaled down. Without an entity a cleared static pose is returned.
	 */
	public static GeoPose evaluate(@Nullable LivingEntity e, ItemStack stack,
			GunVisual gv, boolean fullRoot) {
		if (e == null) {
			// Entity-less poses are shared per model and cleared on every call. The weak keys do
			// not keep a model alive, since the pose that holds its model is only weakly held.
			WeakReference<GeoPose> ref = STATIC_POSES.get(gv.model);
			GeoPose p = ref == null ? null : ref.get();
			if (p == null) STATIC_POSES.put(gv.model, new WeakReference<>(p = new GeoPose(gv.model)));
			p.clear();
			return p;
		}
		double now = now();
		State st = state(e);
		st.lastSeen = now;
		GeoModel model = gv.model;
		if (st.pose == null || st.pose.model != model) st.reset(model);
		GeoPose p = st.pose;

		// ---- held gun change → draw, re-arm, and clear stale action -------------------
		Item item = stack.getItem();
		if (st.lastItem != item || !gv.gunId.equals(st.lastGun)) {
			// The auto draw runs only on a re-equip, not on the first sighting, where lastItem is
			// null. It also never replaces an action that is already running.
			if (st.lastItem != null && st.action == null && gv.anims.has("draw")) {
				// re-equip: no retarget blend — the draw clip starts from the rest pose
				st.action = "draw";
				st.actionStart = now;
				st.actionSeconds = drawSeconds(stack);
				st.actionCue = -1;
				st.autoDrawAt = now;
			} else if (st.lastItem != null && st.action != null && !st.action.equals("draw")) {
				st.action = null; // stale action from the previous stack dies
			}
			st.lastItem = item;
			st.lastGun = gv.gunId;
			// Pushing the blend start far into the past disables any pending retarget blend. The
			// new gun's pose therefore never blends from a snapshot taken on the previous model.
			st.blendStart = -1e9;
			st.lockedEmpty = GunStacks.state(stack).totalRounds() == 0;
		}

		// dt is clamped to 0..0.1 s so that the first evaluation, where lastEval is 0, or a long
		// render gap moves the sprint weight by at most 0.1 s of ramp.
		float dt = (float) Math.max(0, Math.min(0.1, now - st.lastEval));
		st.lastEval = now;

		p.clear();
		float[] rot = p.rot, pos = p.pos, scl = p.scl;

		// ---- base layer: idle ---------------------------------------------
		sampleLoop(gv, "idle", now, rot, pos, scl);

		// ---- base layer: sprint (weight ramps with the gun's sprint time) ------
		boolean wantSprint = e.isSprinting();
		GunDef def = Defs.gun(stack);
		float ramp = def == null ? 0.2f : Math.max(0.05f, def.times.sprint());
		// The sprint weight targets 1 only while sprinting with no action running. It moves at
		// 1/ramp per second, so a 0.2 s ramp reaches full weight in 0.2 s. The ramp never drops
		// below 0.05 s.
		st.sprint = approach(st.sprint, wantSprint && st.action == null ? 1 : 0, dt / ramp);
		AnimClip sprint = gv.anims.get("sprint");
		if (st.sprint > 0.001f && sprint != null) {
			// sample into temp buffers seeded with the current pose, then lerp toward them by weight
			System.arraycopy(rot, 0, st.tRot, 0, rot.length);
			System.arraycopy(pos, 0, st.tPos, 0, pos.length);
			System.arraycopy(scl, 0, st.tScl, 0, scl.length);
			// A non-looping sprint clip runs over twice its length and holds its last frame for
			// the second half. For example, with length 0.5 and now % 1.0 = 0.8, t = 0.5.
			float t = sprint.loop ? (float) (now % sprint.length)
					: Math.min(sprint.length, (float) (now % (sprint.length * 2f)));
			sprint.sample(model, t, st.tRot, st.tPos, st.tScl, null);
			float w = smooth(st.sprint);
			lerpInto(rot, st.tRot, w);
			lerpInto(pos, st.tPos, w);
			lerpInto(scl, st.tScl, w);
		}

		// ---- action state (time-advanced) ----
		st.lastActionClip = null;
		st.lastActionProgress = -1;
		if (st.action != null) {
			AnimClip a = resolve(gv, st.action);
			if (a == null) {
				st.action = null;
			} else {
				float target = st.actionSeconds > 0 ? st.actionSeconds : a.length;
				// Wall time is scaled so the clip fills the requested seconds. For example, a 1.0
				// s clip over 2.0 s is at t=0.5 after 1 s. The 0.001 floor keeps the divisor
				// positive for a zero-length clip with no requested seconds.
				float t = (float) ((now - st.actionStart) * a.length / Math.max(0.001f, target));
				// A finished non-looping action fires its remaining cues up to the clip end. The
				// pose snapshot comes from the previous frame's evaluated buffers, because this
				// frame's buffers already hold base layers only.
				if (t >= a.length && !a.loop) {
					fireCues(a, st.actionCue, a.length, e);
					st.snapshotFrom(st.lastRot, st.lastPos, st.lastScl, now); // evaluated pose owns the snapshot
					st.action = null; // blend back to base
				} else {
					if (a.loop) t %= a.length;
					else {
						fireCues(a, st.actionCue, t, e);
						st.actionCue = t;
					}
					// Manual ejection fires once per entered action, at 38% of the bolt or
					// reload_end clip. play() re-arms it.
					if (!st.ejected && (st.action.equals("bolt") || st.action.equals("reload_end"))
							&& t >= a.length * 0.38f) {
						st.ejected = true;
						ClientFx.manualEject(e, stack);
					}
					a.sample(model, t, rot, pos, scl, null);
					st.lastActionClip = a;
					// A zero-length clip reports progress 1.
					st.lastActionProgress = a.length > 0 ? t / a.length : 1;
				}
			}
		}

		// ---- overlay: shoot / shoot_last ---------------
		if (st.action == null && st.lockedEmpty && GunStacks.state(stack).totalRounds() == 0) {
			AnimClip locked = gv.anims.get("shoot_last");
			if (locked != null && !"shoot_last".equals(st.overlay))
				locked.sampleAdd(model, locked.length, rot, pos, scl, st.scratch);
		} else if (GunStacks.state(stack).totalRounds() > 0) {
			st.lockedEmpty = false; // a live round re-arms shoot
		}
		if (st.overlay != null) {
			AnimClip ov = resolve(gv, st.overlay);
			if (ov == null) {
				st.overlay = null;
			} else {
				float target = st.overlaySeconds > 0 ? st.overlaySeconds : ov.length;
				float t = (float) ((now - st.overlayStart) * ov.length / Math.max(0.001f, target));
				// Outside an action, shoot_last holds at its last frame (t is clamped below)
				// instead of ending. It releases only once rounds are back.
				boolean hold = st.overlay.equals("shoot_last") && st.action == null;
				if (t >= ov.length && !hold) {
					fireCues(ov, st.overlayCue, ov.length, e);
					st.overlay = null;
				} else {
					float ct = Math.min(t, ov.length);
					fireCues(ov, st.overlayCue, ct, e);
					st.overlayCue = ct;
					ov.sampleAdd(model, ct, rot, pos, scl, st.scratch);
					// a held shoot_last ends once the gun has rounds again
					if (hold && ct >= ov.length && GunStacks.state(stack).totalRounds() > 0) st.overlay = null;
				}
			}
		}

		// ---- retarget blend overlay ------------------------------------------
		double bt = now - st.blendStart;
		// The blend applies only within BLEND seconds of the snapshot, and only while the snapshot
		// matches the current bone count. A start of -1e9 or a null snapshot disables it.
		if (bt >= 0 && bt < BLEND && st.snapRot != null && st.snapRot.length == rot.length) {
			float w = smooth((float) (bt / BLEND));
			for (int i = 0; i < rot.length; i++) {
				rot[i] = st.snapRot[i] + (rot[i] - st.snapRot[i]) * w;
				pos[i] = st.snapPos[i] + (pos[i] - st.snapPos[i]) * w;
				scl[i] = st.snapScl[i] + (scl[i] - st.snapScl[i]) * w;
			}
		}

		// remember the evaluated pose before optional root shrinking. Otherwise a blend-out after one
		// shrunk-root frame would use the already-shrunk base as its "evaluated" pose and snap.
		System.arraycopy(rot, 0, st.lastRot, 0, rot.length);
		System.arraycopy(pos, 0, st.lastPos, 0, pos.length);
		System.arraycopy(scl, 0, st.lastScl, 0, scl.length);

		// Evaluation from tick() passes true, which leaves the root untouched.
		if (!fullRoot && gv.root >= 0) {
			// scale the root bone's rotation and translation by 0.35
			int ri = gv.root * 3;
			for (int i = 0; i < 3; i++) {
				rot[ri + i] *= 0.35f;
				pos[ri + i] *= 0.35f;
			}
		}
		return p;
	}

	// ---- renderer model hooks ------------------------------------------------

	/** the shooter's aim progress clamped to 0..1; 0 when there is no shooter state */
	public static float aim(LivingEntity e) {
		ShooterState sh = B7ArsenalApi.shooter(e).orElse(null);
		return sh == null ? 0f : Math.max(0f, Math.min(1f, sh.aimProgress()));
	}

	/** the sprint base-layer weight 0..1 (smoothed) */
	public static float sprint(LivingEntity e) {
		State st = STATES.get(e.getId());
		return st == null ? 0f : smooth(st.sprint);
	}

	/**
	 * Client-tick periodic work: keeps the local player's held gun evaluated and evicts state for
	 * entities not seen for more than 30 seconds.
	 */
	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		// world change: state never crosses levels
		if (mc.level != stateLevel) {
			STATES.clear();
			stateLevel = mc.level;
		}
		// evaluate the local player's held gun when the renderer has not done so for a while, so actions
		// keep advancing and firing cues
		if (mc.player != null) {
			ItemStack main = mc.player.getMainHandItem();
			if (GunStacks.isGun(main)) {
				GunDef def = Defs.gun(main);
				GunVisual gv = def == null ? null : GunAssets.gun(def.id);
				State st = STATES.get(mc.player.getId());
				// tick() only fills in when the renderer has not evaluated this shooter for 0.2 s,
				// so it does not advance time twice per frame.
				if (gv != null && (st == null || now() - st.lastSeen > 0.2))
					evaluate(mc.player, main, gv, true);
			}
		}
		double now = now();
		// New states get lastSeen at creation, so they survive at least 30 s before their first
		// evaluation.
		STATES.int2ObjectEntrySet().removeIf(en -> now - en.getValue().lastSeen > 30);
	}

	private static @Nullable ClientLevel stateLevel;

	// ---- internals -------------------------------------------------------------

	/** the action clip, with fallbacks for absent variants */
	private static @Nullable AnimClip resolve(GunVisual gv, String action) {
		AnimClip c = gv.anims.get(action);
		if (c != null) return c;
		@Nullable String alt = switch (action) {
			case "reload_empty" -> "reload";
			case "reload_clip" -> "reload";
			case "inspect_empty" -> "inspect";
			case "shoot_last" -> "shoot";
			case "reload_start_empty" -> "reload_start";
			default -> null;
		};
		return alt == null ? null : gv.anims.get(alt);
	}

	private static void sampleLoop(GunVisual gv, String name, double now, float[] rot, float[] pos, float[] scl) {
		AnimClip c = gv.anims.get(name);
		if (c == null || c.length <= 0) return;
		c.sample(gv.model, (float) (now % c.length), rot, pos, scl, null);
	}

	/** fire every cue in (from, to] */
	private static void fireCues(AnimClip a, float from, float to, LivingEntity e) {
		float[] ct = a.cueTimes;
		for (int i = 0; i < ct.length; i++) {
			// cueTimes and cueEffects are parallel arrays indexed together.
			if (ct[i] > from && ct[i] <= to) GunSounds.cue(a.cueEffects[i], e);
		}
	}

	/** the gun's draw duration (-1 → clip length) */
	private static float drawSeconds(ItemStack stack) {
		GunDef def = Defs.gun(stack);
		return def == null ? -1 : def.times.draw();
	}

	private static State state(LivingEntity e) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level != stateLevel) {
			STATES.clear();
			stateLevel = mc.level;
		}
		State st = STATES.get(e.getId());
		if (st == null) {
			st = new State();
			st.lastSeen = now();
			STATES.put(e.getId(), st);
		}
		return st;
	}

	/** smoothstep ramp on 0..1: f(x)=x^2(3-2x) */
	static float smooth(float x) {
		x = Math.max(0, Math.min(1, x));
		return x * x * (3 - 2 * x);
	}

	/**
	 * The result moves by at most step and never overshoots target.
	 */
	private static float approach(float cur, float target, float step) {
		return cur < target ? Math.min(target, cur + step) : Math.max(target, cur - step);
	}

	private static void lerpInto(float[] dst, float[] src, float t) {
		for (int i = 0; i < dst.length; i++) dst[i] += (src[i] - dst[i]) * t;
	}
}
