/*
 * Builds and draws a gun item for a display context, with its attachment parts. prepare runs the
 * same chain as the in-hand renderer: it takes the rendered attachments, evaluates and hides
 * bones, solves the pose, then bakes bone and attachment matrices under a world matrix into an
 * Arg. submit only replays the arrays stored in that Arg. contextTransform derives the world
 * matrix from the display placement for hands, frames and shelves, or the ground.
 */
package de.ixvenia.b7arsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.model.GeoDraw;
import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.model.GeoPose;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class GunSpecialRenderer implements SpecialModelRenderer<GunSpecialRenderer.Arg> {

	public static final GunSpecialRenderer INSTANCE = new GunSpecialRenderer();

	private GunSpecialRenderer() {}

	/**
	 * Holds one attachment model with its texture and baked per-bone matrices.
	 */
	public record Part(GeoModel model, Identifier texture, float[] mats) {}

	/**
	 * Holds everything submit needs, baked ahead of time; extents are the eight transformed
	 * corners of the model bounds.
	 */
	public record Arg(GeoModel model, Identifier texture, float[] mats, List<Part> parts, Vector3fc[] extents) {}

	@Override
	public @Nullable Arg extractArgument(ItemStack stack) {
		return null;
	}

	/** Pose und Welt-Matrizen der Waffe fuer einen Darstellungskontext. */
	public static Arg prepare(ItemStack stack, GunDef gun, GunVisual gv, ItemDisplayContext ctx, @Nullable LivingEntity owner) {
		Map<AttachmentSlot, AttachmentDef> eff = GunRig.rendered(stack, gun);
		GeoPose gp = GunAnimator.evaluate(owner, stack, gv, false);
		// Without an owner no action clip is passed and progress is -1, so no reload thresholds in
		// visibility apply.
		GunRig.visibility(gv, gp, stack, eff, (owner == null) ? null : GunAnimator.currentActionClip(owner), (owner == null) ? -1f : GunAnimator.actionProgress(owner));
		// Solving comes after visibility and before any render matrices or mount frames are read.
		gp.solve();
		Matrix4f world = B7GunMitte.contextTransform(gv, ctx, new Matrix4f());
		GeoModel m = gv.model;
		float[] mats = new float[m.boneCount() * 16];
		gp.writeRenderMatrices(world, mats);
		List<Part> parts = new ArrayList<>(2);
		for (Map.Entry<AttachmentSlot, AttachmentDef> e : eff.entrySet()) {
			if (e.getKey() == AttachmentSlot.EXTENDED_MAG)
				continue;
			Integer mount = gv.mounts.get(e.getKey());
			AttachmentVisual av = GunAssets.attachment(e.getValue().id);
			if ((mount == null) || (av == null) || (gp.isHidden(mount)))
				continue;
			// FRAME is shared scratch; attachmentMats copies its result into a new array, so the
			// next loop pass can overwrite FRAME.
			Matrix4f frame = FRAME.set(world).mul(gp.frame(mount, TMP));
			parts.add(new Part(av.model, av.texture, GunRig.attachmentMats(av, frame)));
		}
		Vector3fc[] ext = new Vector3fc[8];
		float[] lo = m.boundsMin;
		float[] hi = m.boundsMax;
		// The bits of i pick low or high bounds per axis: i = 5, binary 101, gives (hi x, lo y, hi
		// z), so the eight values of i cover every corner.
		for (int i = 0; i < 8; i++) {
			ext[i] = world.transformPosition(
					((i & 1) == 0) ? lo[0] : hi[0], ((i & 2) == 0) ? lo[1] : hi[1], ((i & 4) == 0) ? lo[2] : hi[2], new Vector3f());
		}
		return new Arg(m, gv.texture, mats, parts, ext);
	}

	// ----- Darstellungskontext -----

	/** Welt-Matrix: Kontextdrehung um die Modellmitte, eingepasst. */
	static Matrix4f contextTransform(GunVisual gv, ItemDisplayContext ctx, Matrix4f out) {
		GeoModel m = gv.model;
		// The bounds centre, used by the frame and ground cases to rotate and scale around the
		// middle of the model.
		float cx = 0.5f * (m.boundsMin[0] + m.boundsMax[0]);
		float cy = 0.5f * (m.boundsMin[1] + m.boundsMax[1]);
		float cz = 0.5f * (m.boundsMin[2] + m.boundsMax[2]);
		float size = m.maxExtent();
		switch (ctx) {
			case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
				GunDisplay.Placement pl = gv.display.thirdPerson();
				// Left-hand contexts mirror the sideways hand offset by flipping its sign.
				float sign = ((ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) || (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND)) ? -1 : 1;
				boolean fp = (ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) || (ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND);
				// Griff an die rechte Hand der Ruhepose legen; Erste Person sitzt hoeher und ohne Vorschub.
				out.translation(-sign / 16f + pl.offset()[0] / 100f, (fp ? 0.02f : -0.115f) + pl.offset()[1] / 100f, (fp ? 0f : 0.07f) + pl.offset()[2] / 100f);
				FirstPersonRenderer.bedrockQuat(pl.rot()[0], pl.rot()[1], pl.rot()[2], Q);
				out.rotate(Q).scale(0.01f * pl.scale());
				Vector3f rh = gv.restHandR;
				// Applied last in the chain, so points are first moved to put the rest-pose right
				// hand at the origin, then scaled, rotated and moved to the hand position.
				out.translate(-rh.x, -rh.y, -rh.z);
			}
			case FIXED, ON_SHELF -> {
				GunDisplay.Placement pl = gv.display.fixed();
				// Scales the largest extent to at most 0.85 units, capped at 0.01: size 120 gives
				// 0.85 / 120, about 0.0071, while size 50 would give 0.017 and so uses 0.01; then
				// the placement scale applies.
				float s = Math.min(0.01f, 0.85f / size) * pl.scale();
				// Versatz vor der Drehung, dann -90° um Y.
				out.translation(pl.offset()[0] / 100f, pl.offset()[1] / 100f, pl.offset()[2] / 100f)
						.rotateY((float) Math.toRadians(-90));
				FirstPersonRenderer.bedrockQuat(pl.rot()[0], pl.rot()[1], pl.rot()[2], Q);
				out.rotate(Q).scale(s).translate(-cx, -cy, -cz);
			}
			default -> { // uebrige Kontexte: Bodenplatzierung
				GunDisplay.Placement pl = gv.display.ground();
				// The same scaling as the frame case, with the largest extent capped at 0.6 units.
				float s = Math.min(0.01f, 0.6f / size) * pl.scale();
				out.translation(pl.offset()[0] / 100f, pl.offset()[1] / 100f, pl.offset()[2] / 100f);
				FirstPersonRenderer.bedrockQuat(pl.rot()[0], pl.rot()[1], pl.rot()[2], Q);
				out.rotate(Q).scale(s).translate(-cx, -cy, -cz);
			}
		}
		return out;
	}

	/**
	 * Shared scratch and constants used by prepare and contextTransform, so these methods share
	 * state across calls.
	 */
	private static final Vector3fc[] NO_EXTENTS = new Vector3fc[0];
	private static final Matrix4f TMP = new Matrix4f();
	private static final Matrix4f FRAME = new Matrix4f();
	private static final Quaternionf Q = new Quaternionf();

	static Vector3fc[] noExtents() {
		return NO_EXTENTS;
	}

	// ----- Zeichnen -----

	@Override
	public void submit(@Nullable Arg arg, PoseStack pose, SubmitNodeCollector out, int light, int overlay, boolean outlined, int crumble) {
		if (arg == null)
			return;
		// The overlay argument is ignored and no overlay is used; the tint -1 has all bits set.
		int ov = OverlayTexture.NO_OVERLAY;
		out.submitCustomGeometry(pose, RenderTypes.entityCutout(arg.texture), (pp, buf) -> GeoDraw.emit(arg.model, arg.mats, pp, buf, -1, light, ov));
		for (Part part : arg.parts) {
			out.submitCustomGeometry(pose, RenderTypes.entityCutout(part.texture), (pp, buf) -> GeoDraw.emit(part.model, part.mats, pp, buf, -1, light, ov));
		}
	}

	/**
	 * Reports a fixed cube from -0.5 to 0.5 on each axis, whatever the gun.
	 */
	public void getExtents(Consumer<Vector3fc> collector) {
		collector.accept(new Vector3f(-0.5f, -0.5f, -0.5f));
		collector.accept(new Vector3f(0.5f, 0.5f, 0.5f));
	}
}
