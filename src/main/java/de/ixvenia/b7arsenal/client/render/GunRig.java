/*
 * Works out which attachments a gun stack shows and which bones of its model are hidden, then
 * submits the gun, its attachment models and an optic reticle, and locates points in world space.
 * rendered yields the attachment map that visibility and submit consume; visibility fills the
 * pose's hidden array, which submit then reads through isHidden to skip mounts. The static
 * matrices and vector are scratch space shared by all methods, so results written into them are
 * only valid until the next call on any method here.
 */
package de.ixvenia.b7arsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.client.anim.AnimClip;
import de.ixvenia.b7arsenal.client.model.GeoDraw;
import de.ixvenia.b7arsenal.client.model.GeoLoader;
import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.model.GeoPose;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;

import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class GunRig {

	private static final Matrix4f TMP = new Matrix4f();
	private static final Matrix4f TMP2 = new Matrix4f();
	private static final Matrix4f FRAME = new Matrix4f();
	private static final Matrix4f RES = new Matrix4f();
	private static final Vector3f V = new Vector3f();

	private GunRig() {}

	// ----- Anbaustand -----

	public static Map<AttachmentSlot, AttachmentDef> rendered(ItemStack stack, GunDef gun) {
		// Built-in parts stay in this map only while the stack really occupies their slot, so a
		// gun whose built-in part was taken off draws without it.
		Map<AttachmentSlot, AttachmentDef> eff = GunStacks.effectiveAttachments(stack, gun);
		if (!gun.builtin.isEmpty()) {
			GunAttachments att = GunStacks.attachments(stack);
			// Eingebaute Teile nur zeigen, wenn der Stack den Platz tatsaechlich belegt
			for (AttachmentSlot s : gun.builtin.keySet()) {
				if (!att.has(s))
					eff.remove(s);
			}
		}
		return eff;
	}

	// ----- Teile-Sichtbarkeit -----

	public static void visibility(GunVisual gv, GeoPose pose, ItemStack stack,
			Map<AttachmentSlot, AttachmentDef> eff, @Nullable AnimClip action, float progress) {
		// The magazine level is the highest magLevel of any effective attachment, or 0 when there
		// are none.
		int baseLevel = 0;
		for (AttachmentDef d : eff.values())
			baseLevel = Math.max(baseLevel, d.magLevel);
		GunState st = GunStacks.state(stack);
		visibility(gv, pose,
				baseLevel,
				eff.containsKey(AttachmentSlot.SCOPE) && hasModel(eff.get(AttachmentSlot.SCOPE)),
				eff.containsKey(AttachmentSlot.STOCK),
				eff.containsKey(AttachmentSlot.MUZZLE),
				st.ammo(), st.chambered(), st.totalRounds(), action, progress);
	}

	public static void visibility(GunVisual gv, GeoPose pose,
			int magLevel, boolean hasOptic, boolean hasStock, boolean hasMuzzle,
			int ammo, boolean chambered, int reserve,
			@Nullable AnimClip action, float progress) {
		GeoModel m = gv.model;
		boolean[] hide = pose.hidden;
		// The hidden array belongs to the pose and is reused, so every bone is reset to its
		// default first; without this, bones hidden on an earlier frame would stay hidden.
		for (int b = 0; b < m.boneCount(); b++)
			hide[b] = GeoLoader.DEFAULT_HIDDEN.contains(m.names[b]);
		int lvl = -1;
		// The level is clamped to 0..3 and then walks down to the nearest level the model has:
		// with magLevel 5 and no mag_3 bone but a mag_2 bone, lvl becomes 2. If no mag_ bone
		// exists lvl stays -1.
		for (int want = Math.min(3, Math.max(0, magLevel)); want >= 0; want--) {
			if (gv.magLevels[want] >= 0) {
				lvl = want;
				break;
			}
		}
		// Every present magazine bone except the chosen level is hidden, so exactly one magazine
		// shows when any exists.
		for (int i = 0; i < 4; i++) {
			if (gv.magLevels[i] >= 0)
				hide[gv.magLevels[i]] = (i != lvl);
		}
		if (hasOptic) {
			hide(hide, gv.irons);
			hide(hide, gv.ironsFront);
		}
		// Default stock and muzzle parts are only swapped out when the model has a mount for the
		// replacement; otherwise the default stays.
		if (hasStock && gv.mounts.containsKey(AttachmentSlot.STOCK))
			hide(hide, gv.stockDefault);
		if (hasMuzzle && gv.mounts.containsKey(AttachmentSlot.MUZZLE))
			hide(hide, gv.muzzleDefault);
		// Waehrend reload*/bolt-Clips erscheinen die Patronen ab 45 % wieder,
		// die Patrone im Lager ab 75 % des Fortschritts.
		boolean boltAction = (action != null) && (action.name.startsWith("reload") || action.name.equals("bolt"));
		// magGone is true only after 45 % of a reload or bolt clip; with no owner the caller
		// passes progress -1, so it stays false.
		boolean magGone = boltAction && (progress > 0.45f);
		// Empty rounds stay hidden until that point in the clip, and then show again so the reload
		// visibly brings them back.
		if ((gv.magRounds >= 0) && (ammo <= 0 && !magGone))
			hide[gv.magRounds] = true;
		// The chambered round reappears from 75 % of such a clip even while the state reports an
		// empty chamber.
		if ((gv.chamberRound >= 0) && (!chambered && !(boltAction && progress > 0.75f)))
			hide[gv.chamberRound] = true;
		if ((gv.grenade >= 0) && (reserve <= 0 && !magGone))
			hide[gv.grenade] = true;
		if ((gv.rocket >= 0) && (reserve <= 0 && !magGone))
			hide[gv.rocket] = true;
		if ((gv.cylinderRounds >= 0) && (reserve <= 0 && !magGone))
			hide[gv.cylinderRounds] = true;
		// Vom Clip bewegte, standardmaessig versteckte Knochen sichtbar machen (ausser mag_*)
		if (action != null) {
			// This loop runs last so a clip that moves a default-hidden bone overrides every hide
			// above; mag_ bones are left out so the chosen magazine level is not undone.
			for (int bone : action.map(m)) {
				if (bone >= 0 && GeoLoader.DEFAULT_HIDDEN.contains(m.names[bone]) && !m.names[bone].startsWith("mag_"))
					hide[bone] = false;
			}
		}
	}

	private static boolean hasModel(@Nullable AttachmentDef at) {
		return (at != null) && (GunAssets.attachment(at.id) != null);
	}

	private static void hide(boolean[] hide, int bone) {
		if (bone >= 0)
			hide[bone] = true;
	}

	// ----- Teile: Zeichnen, Anker -----

	public static void submit(PoseStack pose, SubmitNodeCollector out, GunVisual gv,
			GeoPose gp, Matrix4f world, int light, Map<AttachmentSlot, AttachmentDef> eff) {
		GeoModel m = gv.model;
		// 16 floats per bone, one 4x4 matrix each, written by the pose for the whole model.
		float[] mats = new float[m.boneCount() * 16];
		gp.writeRenderMatrices(world, mats);
		int overlay = OverlayTexture.NO_OVERLAY;
		// The lambda captures mats and the other locals, not shared scratch, so later use of the
		// scratch matrices cannot change what it draws.
		out.submitCustomGeometry(pose, RenderTypes.entityCutout(gv.texture), (pp, buf) -> GeoDraw.emit(m, mats, pp, buf, -1, light, overlay));
		for (Map.Entry<AttachmentSlot, AttachmentDef> e : eff.entrySet()) {
			// Extended magazines have no separate model; they show through the magazine level
			// chosen in visibility.
			if (e.getKey() == AttachmentSlot.EXTENDED_MAG)
				continue;
			Integer mount = gv.mounts.get(e.getKey());
			AttachmentVisual av = GunAssets.attachment(e.getValue().id);
			// An attachment is skipped when the gun lacks the mount bone, the attachment has no
			// asset, or the mount bone was hidden by visibility.
			if ((mount == null) || (av == null) || (gp.isHidden(mount)))
				continue;
			// The mount frame is world times the posed mount bone; attachmentMats copies the
			// result into a new array before FRAME is reused for the next attachment.
			FRAME.set(world).mul(gp.frame(mount, TMP2));
			float[] amats = attachmentMats(av, FRAME);
			out.submitCustomGeometry(pose, RenderTypes.entityCutout(av.texture), (pp, buf) -> GeoDraw.emit(av.model, amats, pp, buf, -1, light, overlay));
		}
	}

	/**
	 * Each attachment bone matrix is frame multiplied by its rest matrix, written as 16 floats at
	 * offset i * 16.
	 */
	static float[] attachmentMats(AttachmentVisual av, Matrix4f frame) {
		GeoModel am = av.model;
		float[] amats = new float[am.boneCount() * 16];
		for (int i = 0; i < am.boneCount(); i++) {
			// A NaN in the first float of a rest matrix is a per-bone marker and is passed on
			// unchanged instead of being multiplied.
			if (Float.isNaN(av.restMats[i * 16]))
				amats[i * 16] = Float.NaN;
			else
				frame.mul(TMP.set(av.restMats, i * 16), RES).get(amats, i * 16);
		}
		return amats;
	}

	@Nullable
	public static AttachmentVisual optic(GunVisual gv, Map<AttachmentSlot, AttachmentDef> eff) {
		AttachmentDef scope = eff.get(AttachmentSlot.SCOPE);
		// Returns null unless a scope is attached, the gun has a scope mount and the scope has an
		// asset.
		return ((scope != null) && gv.mounts.containsKey(AttachmentSlot.SCOPE)) ? GunAssets.attachment(scope.id) : null;
	}

	/**
	 * The optic path needs a scope mount on the gun, which optic guarantees for any non-null
	 * result; the result is written into out and returned.
	 */
	public static Vector3f aimPoint(GunVisual gv, @Nullable AttachmentVisual optic, Vector3f out) {
		// Mit Optik: deren Zielpunkt im Montagerahmen der Ruhepose,
		// sonst der Ruhepunkt des aim-Knochens.
		if (optic != null) {
			// Uses the rest pose rather than the animated pose, so the aim point does not follow
			// animation.
			gv.rest.frame(gv.mounts.get(AttachmentSlot.SCOPE), FRAME);
			return FRAME.transformPosition(optic.aimPoint, out);
		}
		return out.set(gv.restAim);
	}

	public static void submitReticle(PoseStack pose, SubmitNodeCollector out, GunVisual gv, GeoPose gp,
			Matrix4f world, AttachmentVisual optic, float size, float alpha) {
		if (optic.reticle == null)
			return;
		Integer mount = gv.mounts.get(AttachmentSlot.SCOPE);
		if (mount == null)
			return;
		// A new matrix rather than scratch, so the lambda holds its own copy that later calls
		// cannot overwrite.
		Matrix4f wf = new Matrix4f(world).mul(gp.frame(mount, TMP2));
		Vector3f p = optic.reticlePoint;
		// The quad has side size, is centred on the reticle point and sits 0.05 units toward -z
		// from it.
		float r = 0.5f * size, z = p.z - 0.05f;
		float[] quad = { p.x - r, p.y + r, z, p.x + r, p.y + r, z, p.x + r, p.y - r, z, p.x - r, p.y - r, z };
		// Alpha is clamped to 0..1 and scaled to 0..255: alpha 0.5 gives 127, alpha 2 gives 255,
		// and the colour is white with that alpha.
		int a = (int) (Math.max(0, Math.min(1, alpha)) * 255);
		int argb = (a << 24) | 0xFFFFFF;
		// The maximum packed block and sky light, so the reticle is unaffected by world lighting.
		int light = 0xF000F0;
		out.submitCustomGeometry(pose, RenderTypes.eyes(optic.reticle),
				(pp, buf) -> GeoDraw.quad(new Matrix4f(pp.pose()).mul(wf), buf, quad, 0, 0, 1, 1, argb, light, OverlayTexture.NO_OVERLAY, 0, 0, 1));
	}

	/**
	 * Takes the bone's point from the pose, then transforms it in place by world; out holds the
	 * result.
	 */
	public static Vector3f locator(GeoPose gp, int bone, Matrix4f world, Vector3f out) {
		gp.point(bone, out);
		return world.transformPosition(out);
	}

	/**
	 * Returns the shared scratch vector, so a caller must finish with it before any other code
	 * uses it.
	 */
	static Vector3f scratch() {
		return V;
	}
}
