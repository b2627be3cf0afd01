package de.ixvenia.b7arsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.client.anim.AnimClip;
import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.camera.AimSteady;
import de.ixvenia.b7arsenal.client.fx.ClientFx;
import de.ixvenia.b7arsenal.client.model.GeoPose;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunStacks;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the held gun, the arms and the first-person effects in camera space
 * in place of the vanilla hand. The gun blends between a hip pose and an aim
 * pose; sprint, view kick, walk bob and aim sway are layered on top.
 */
public final class FirstPersonRenderer {

	/**
	 * Not instantiable; all state is static.
	 */
	private FirstPersonRenderer() {}

	/**
	 * Shared scratch buffers reused every frame, so render must not run concurrently or nest.
	 */
	private static final Matrix4f V = new Matrix4f(), TO_POSE = new Matrix4f(), TMP = new Matrix4f(),
			R2 = new Matrix4f(), HF = new Matrix4f(), VIEW = new Matrix4f();
	private static final Quaternionf Q_HIP = new Quaternionf(), Q = new Quaternionf(), Q_ID = new Quaternionf();
	private static final Vector3f T_HIP = new Vector3f(), T_ADS = new Vector3f(), T = new Vector3f(),
			AIM = new Vector3f(), PIV = new Vector3f();
	private static final SkinArms.Arm ARM_R = new SkinArms.Arm(), ARM_L = new SkinArms.Arm();

	/** Hip pose fallbacks when the gun display defines none. */
	private static final float[] DEF_HIP_LONG = { 12f, -16.5f, -26f }, DEF_HIP_SHORT = { 10f, -13.5f, -31f },
			DEF_ROT_LONG = { 2f, -8f, -3f }, DEF_ROT_SHORT = { 1f, -5f, -2f };
	/** Sprint pose fallbacks (offset, rotation in degrees). */
	private static final float[] DEF_SPRINT_OFF = { 2f, -6f, 3f }, DEF_SPRINT_ROT = { -16f, 34f, 16f };

	/** Model units to pose units. */
	public static final float SCALE = 1f / 100f;
	/** ADS eye distance for iron sights and for optics; a display's adsEye
	 *  overrides the iron-sight value. */
	static final float EYE_IRONS = 17f, EYE_OPTIC = 11f;

	/** Outputs of the last first-person render, in camera space, for effects. */
	public static final Matrix4f VIEW_CS = new Matrix4f();
	public static final Vector3f MUZZLE_CS = new Vector3f();
	public static final Vector3f MUZZLE_DIR_CS = new Vector3f(0, 0, -1);
	/** Ejection point, for shell effects. */
	public static final Vector3f EJECT_CS = new Vector3f();
	public static final Quaternionf GUN_ROT_CS = new Quaternionf();
	/** Time ({@link GunAnimator#now()}) of the last first-person gun frame. */
	public static volatile double lastFrame = -1e9;

	public static void onRenderHand(RenderHandEvent event) {
		var player = Minecraft.getInstance().player;
		if (player == null) return;
		var stack = player.getMainHandItem();
		if (!GunStacks.isGun(stack)) return;
		var def = Defs.gun(stack);
		var visual = def == null ? null : GunAssets.gun(def.id);
		if (visual == null) return; // no model: keep vanilla hand

		// A gun model is shown: the vanilla hand is cancelled for both hands,
		// the off hand draws nothing.
		event.setCanceled(true);
		// Both hands are cancelled above, but the gun and arms are drawn only on the main-hand
		// pass.
		if (event.getHand() == InteractionHand.OFF_HAND) return;

		PoseStack poseStack = event.getPoseStack();
		// Popped in finally, so the pose stack stays balanced even when rendering throws.
		poseStack.pushPose();
		try {
			// Steady the hand against camera motion while aiming.
			AimSteady.correctHand(poseStack, player, event.getPartialTick(), smooth(GunAnimator.aim(player)));
			render(poseStack, event.getSubmitNodeCollector(), event.getPackedLight(), event.getPartialTick(),
					player, stack, def, visual);
		} catch (RuntimeException e) {
			// A failing asset or animation is logged once; the hand stays cancelled.
			GunAssets.warnOnce("fp:" + visual.gunId, "first-person render failed for {}: {}", visual.gunId, e.toString());
		} finally {
			poseStack.popPose();
		}
	}

	private static void render(PoseStack poseStack, SubmitNodeCollector collector, int light,
			float pt, LocalPlayer player, ItemStack stack, GunDef def, GunVisual visual) {
		double now = GunAnimator.now();
		Map<AttachmentSlot, AttachmentDef> installed = GunRig.rendered(stack, def);
		GeoPose anim = GunAnimator.evaluate(player, stack, visual, true);
		AnimClip action = GunAnimator.currentActionClip(player);
		GunRig.visibility(visual, anim, stack, installed, action, GunAnimator.actionProgress(player));
		anim.solve();
		float aim = smooth(GunAnimator.aim(player));
		// Optics with 4x zoom or more switch to the scope overlay once ADS
		// passes 97%.
		AttachmentVisual optic = GunRig.optic(visual, installed);
		AttachmentDef scope = installed.get(AttachmentSlot.SCOPE);
		boolean scoped = optic != null && scope != null && maxZoom(scope) >= 4f;
		// Passing null closes the overlay, so it is open only for optics of at least 4x above 97%
		// aim.
		ScopeOverlay.update(scoped && aim > 0.97f ? optic : null, aim);
		if (ScopeOverlay.active()) {
			// Still stamped, so effects keyed on the last first-person frame keep running under
			// the overlay.
			lastFrame = now;
			return; // the overlay is the sight: hand, gun and reticle are not drawn
		}

		GunDisplay d = visual.display;

		float[] hip = d.hip() != null ? d.hip() : (visual.longGun ? DEF_HIP_LONG : DEF_HIP_SHORT);
		float[] hr = d.hipRot() != null ? d.hipRot() : (visual.longGun ? DEF_ROT_LONG : DEF_ROT_SHORT);

		// Hip: the rest hand bone is rotated by the hip rotation and moved to
		// the hip offset.
		bedrockQuat(hr[0], hr[1], hr[2], Q_HIP);
		// Chosen so the rest hand bone lands exactly at the hip offset: T + Q·restHandR = hip.
		T_HIP.set(visual.restHandR).rotate(Q_HIP).negate().add(hip[0], hip[1], hip[2]);

		// ── ADS: sight line = view centre ──
		GunRig.aimPoint(visual, optic, AIM);
		float[] aimOff = d.aimOffset();
		float eye = optic != null ? EYE_OPTIC : (d.adsEye() > 0 ? d.adsEye() : EYE_IRONS);
		// Stabilization strength: full when idle, half while an action clip plays.
		float adsTarget = action == null ? 1f : STAB_ACTION;
		// Clamped to [0, 0.1] s, so the first frame, a hitch or a clock step back cannot overshoot
		// the smoothing.
		float dt = (float) Math.max(0.0, Math.min(0.1, now - stabT));
		stabT = now;
		// Framerate-independent one-pole smoothing, ~120 ms.
		stab += (adsTarget - stab) * Math.min(1f, dt / 0.12f);
		adsTransform(visual, anim, AIM, eye, stab, M_ADS);
		M_ADS.getTranslation(T_ADS);
		M_ADS.getNormalizedRotation(Q_STAB);
		// Added after the rotation is taken out, so these offsets are in camera space and are not
		// rotated.
		if (aimOff != null) T_ADS.add(aimOff[0], aimOff[1], aimOff[2]);
		// Extra aim offset for iron sights only.
		float[] irons = optic == null ? d.aimIronsOffset() : null;
		if (irons != null) T_ADS.add(irons[0], irons[1], irons[2]);

		// ── Blend hip/ads (translation + rotation) ──
		T.set(T_HIP).lerp(T_ADS, aim);
		// aim is already smoothstepped, so hip-to-ADS eases in and out.
		Q.set(Q_HIP).slerp(Q_STAB, aim);
		V.translation(T).rotate(Q);

		// Sprint pose: rotate and offset the gun about the hand pivot, scaled by
		// the sprint factor. Skipped when the model has its own "sprint" animation.
		float sp = GunAnimator.sprint(player);
		if (sp > 0.001f && !visual.anims.has("sprint")) {
			float[] so = d.sprint() != null ? d.sprint() : DEF_SPRINT_OFF;
			float[] sr = d.sprintRot() != null ? d.sprintRot() : DEF_SPRINT_ROT;
			// The pivot is taken before the sprint transform, so rotation is about the hand's
			// current place.
			V.transformPosition(visual.restHandR, PIV); // hand pivot, pre-sprint
			bedrockQuat(sr[0] * sp, sr[1] * sp, sr[2] * sp, Q);
			// T(pivot + offset·sp) · R(rot·sp) · T(-pivot); e.g. sp = 0.5 gives half the offset
			// and half the angles.
			TMP.translation(PIV.x + so[0] * sp, PIV.y + so[1] * sp, PIV.z + so[2] * sp).rotate(Q).translate(-PIV.x, -PIV.y, -PIV.z);
			// TMP·V goes into R2 and is copied back, so the extra transform acts in camera space
			// after V.
			V.set(TMP.mul(V, R2));
		}

		// View kick: per-shot recoil, split between hip and ADS by the aim factor.
		float[] kick = ClientFx.viewKick(now, aim);
		if (kick[0] != 0f || kick[1] != 0f || kick[2] != 0f) {
			// Hip: push, side shift and pitch about the hand. ADS: a smaller
			// rotation and push of the whole view.
			float hipW = 1f - aim;
			if (hipW > 0f) {
				V.transformPosition(visual.restHandR, PIV);
				// kick[2] shifts sideways, kick[0] pushes along Z, kick[1] pitches in degrees, all
				// scaled by hipW.
				TMP.translation(PIV.x + kick[2] * hipW, PIV.y, PIV.z + kick[0] * hipW)
						.rotateX((float) Math.toRadians(kick[1] * hipW)).translate(-PIV.x, -PIV.y, -PIV.z);
				V.set(TMP.mul(V, R2));
			}
			if (aim > 0f) {
				// ADS kick is about the camera origin, not the hand, and damped to 35% pitch, 25%
				// yaw, 70% push.
				TMP.rotationX((float) Math.toRadians(kick[1] * aim * 0.35f))
						.rotateY((float) Math.toRadians(-kick[2] * aim * 0.25f))
						.translate(0f, 0f, kick[0] * aim * 0.7f);
				V.set(TMP.mul(V, R2));
			}
		}

		// Weapon bob from the walk cycle at hip, fading out with ADS; scaled by
		// the config and off when the bob-view option is off.
		boolean bobOption = mc().options.bobView().get();
		float bobScale = (float) B7Config.num(B7Config.CLIENT.viewBob, 1.0);
		// Phase advances π per walk-distance unit, so sin repeats every 2 units.
		float phase = (float) Math.PI * player.avatarState().getInterpolatedWalkDistance(pt);
		float hipFade = bobScale * (1f - aim);
		if (hipFade > 0f && bobOption) {
			float bob = player.avatarState().getInterpolatedBob(pt);
			// Sideways swing follows sin; the vertical dip uses -|cos|, so it only goes down,
			// twice per swing cycle.
			TMP.translation((float) Math.sin(phase) * bob * 1.4f * hipFade, -Math.abs((float) Math.cos(phase)) * bob * 1.2f * hipFade, 0f);
			V.set(TMP.mul(V, R2));
		}

		// Walking aim sway while aiming: yaw and pitch rotation of the view.
		float aimBob = bobScale * aim * AimSteady.walkBob(pt) * 10f;
		if (aimBob > 0.001f && bobOption) {
			float swayYaw = (float) Math.sin(phase) * AIM_SWAY_YAW * aimBob;
			// (|cos| - 0.5)·2 spans [-1, 1], so pitch stays within ±0.22·aimBob degrees.
			float swayPitch = ((float) Math.abs(Math.cos(phase)) - 0.5f) * 2f * AIM_SWAY_PITCH * aimBob;
			TMP.rotationY((float) Math.toRadians(swayYaw)).rotateX((float) Math.toRadians(swayPitch));
			V.set(TMP.mul(V, R2));
		}

		// Stored in model units, before SCALE is applied.
		VIEW_CS.set(V);
		lastFrame = now;
		TO_POSE.scaling(SCALE);
		// Pose = SCALE · V, so 100 model units become 1 pose unit.
		Matrix4f view = VIEW.set(TO_POSE).mul(V);
		GunRig.submit(poseStack, collector, visual, anim, view, light, installed);
		// Reticle for optics below the scope-overlay zoom, fading in with ADS.
		if (optic != null && optic.reticle != null && !scoped)
			GunRig.submitReticle(poseStack, collector, visual, anim, view, optic, 2.6f, 0.4f + aim * 0.6f);

		// Arms follow the hand bones.
		if (visual.handR >= 0) {
			HF.set(V).mul(anim.frame(visual.handR, TMP));
			SkinArms.submit(poseStack, collector, player, false, SkinArms.solve(HF, false, ARM_R), TO_POSE, light);
		}
		if (visual.handL >= 0) {
			HF.set(V).mul(anim.frame(visual.handL, TMP));
			SkinArms.submit(poseStack, collector, player, true, SkinArms.solve(HF, true, ARM_L), TO_POSE, light);
		}

		// Camera-space locators for muzzle and ejection effects.
		int mi = visual.muzzle >= 0 ? visual.muzzle : visual.handR;
		GunRig.locator(anim, mi, V, MUZZLE_CS);
		if (visual.muzzle >= 0) {
			// Barrel direction from the muzzle bone frame.
			anim.frame(visual.muzzle, TMP);
			// Reset to -Z before transforming, so the direction never compounds across frames.
			HF.set(V).mul(TMP).transformDirection(MUZZLE_DIR_CS.set(0, 0, -1)).normalize();
		}
		GunRig.locator(anim, visual.eject >= 0 ? visual.eject : visual.handR, V, EJECT_CS);
		V.getNormalizedRotation(GUN_ROT_CS);
		ClientFx.renderFirstPerson(poseStack, collector, visual, def, TO_POSE, installed.containsKey(AttachmentSlot.MUZZLE) && installed.get(AttachmentSlot.MUZZLE).isSuppressor(), light);
	}

	private static Minecraft mc() {
		return Minecraft.getInstance();
	}

	// ── Camera stabilization state, render thread only.
	private static final Matrix4f M_ADS = new Matrix4f();
	private static final Quaternionf Q_STAB = new Quaternionf();
	private static float stab = 1f; // chases the stabilization target (see render)
	private static double stabT;

	// Stabilization tuning: share of the bone's rotation (pitch, yaw, roll) and
	// push-back that is kept, and soft limits (degrees for rotation, units for
	// push-back).
	static final float KEEP_PITCH = 0.20f, KEEP_YAW = 0.18f, KEEP_ROLL = 0.05f, KEEP_BACK = 0.45f;
	static final float LIMIT_PITCH = 2.5f, LIMIT_YAW = 1.2f, LIMIT_ROLL = 0.5f, LIMIT_BACK = 2.5f;
	static final float STAB_ACTION = 0.5f;
	// Walking aim sway amplitudes.
	static final float AIM_SWAY_YAW = 0.32f, AIM_SWAY_PITCH = 0.22f;

	/** Aim pose: places the aim point {@code eyeDist} in front of the eye and
	 *  carries a softly bounded share of the gun bone's animated rotation and
	 *  push-back. {@code action} blends from the rigid pose (0) to the carried
	 *  one (1). Writes into and returns {@code out}. */
	public static Matrix4f adsTransform(GunVisual visual, GeoPose pose, Vector3f aim, float eyeDist, float action, Matrix4f out) {
		// Allocates new matrices on every call.
		Matrix4f aimT = new Matrix4f().translation(aim);
		Matrix4f restInv = new Matrix4f(), j = new Matrix4f(), f = new Matrix4f();
		// Prefers the gun bone, then the root; with neither, j stays identity and no motion is
		// carried.
		int gun = visual.gun >= 0 ? visual.gun : visual.root;
		if (gun >= 0) {
			// restInv = inverse of the rest frame, so j = pose · rest⁻¹ is motion relative to
			// rest.
			visual.rest.frame(gun, restInv).invert();
			pose.frame(gun, j).mul(restInv);
		}
		// Bone motion relative to rest: its rotation and its push along the
		// view axis are carried in part.
		Vector3f jAim = j.transformPosition(aim, new Vector3f());
		Vector3f e = new Vector3f();
		j.getNormalizedRotation(new Quaternionf()).getEulerAnglesXYZ(e);
		// Keeps 20% pitch, 18% yaw and 5% roll, softly capped at 2.5°, 1.2° and 0.5°.
		Matrix4f carry = f.rotationXYZ(
				soft(e.x * KEEP_PITCH, (float) Math.toRadians(LIMIT_PITCH)),
				soft(e.y * KEEP_YAW, (float) Math.toRadians(LIMIT_YAW)),
				soft(e.z * KEEP_ROLL, (float) Math.toRadians(LIMIT_ROLL)))
				.translate(0, 0, -eyeDist + soft((jAim.z - aim.z) * KEEP_BACK, LIMIT_BACK));
		// Undoes the bone's motion at the aim point, then applies only the kept share.
		carry.mul(new Matrix4f(j).mul(aimT).invert());
		// Rigid pose: the aim point lands on (0, 0, -eyeDist); e.g. aim (1, 3, -5), eye 17 gives
		// (-1, -3, -12).
		Vector3f t = new Vector3f(0, 0, -eyeDist).sub(aim);
		Vector3f ct = carry.getTranslation(new Vector3f());
		Quaternionf cq = new Quaternionf(), jq = carry.getNormalizedRotation(new Quaternionf());
		// action 0 gives the rigid pose, 1 the carried one; values between blend linearly and by
		// slerp.
		t.lerp(ct, action);
		cq.slerp(jq, action);
		return out.translation(t).rotate(cq);
	}

	/** Largest configured zoom factor of a scope, at least 1. */
	static float maxZoom(AttachmentDef scope) {
		float z = 1f;
		// A null or empty zoom list gives 1, and factors below 1 are ignored.
		if (scope.zoom != null) for (float v : scope.zoom) z = Math.max(z, v);
		return z;
	}

	/** Bedrock bone rotation (degrees; Z, then -Y, then -X) → JOML quaternion. */
	public static Quaternionf bedrockQuat(float rx, float ry, float rz, Quaternionf q) {
		// Y and X are negated to match the bedrock axis sense.
		return q.identity().rotateZ((float) Math.toRadians(rz)).rotateY((float) Math.toRadians(-ry)).rotateX((float) Math.toRadians(-rx));
	}

	/** Soft bound: identity near zero, asymptote ±max. */
	static float soft(float x, float max) {
		// Never exceeds ±max; e.g. x = max gives about 0.76·max. max must be non-zero.
		return max * (float) Math.tanh(x / max);
	}

	/** Smoothstep of the input clamped to [0, 1]. */
	static float smooth(float t) {
		t = Math.max(0f, Math.min(1f, t));
		// e.g. 0.25 → 0.15625, 0.5 → 0.5; slope is zero at both ends.
		return t * t * (3f - 2f * t);
	}
}
