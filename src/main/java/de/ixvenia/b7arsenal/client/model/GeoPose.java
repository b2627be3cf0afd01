package de.ixvenia.b7arsenal.client.model;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Mutable bone pose over a shared immutable {@link GeoModel}: additive rotation/position/scale
 * (degrees/model-units) layered on the model's rest pose, with optional bone visibility.
 * Callers write into a reusable instance, call {@link #solve()} once, then read computed
 * world matrices. No allocation in the hot path.
 *
 * <p>World matrices are T(pivot+shift) · Rz · Ry · Rx · S · T(−pivot), composed down the bone
 * hierarchy.
 */
public final class GeoPose {

	public final GeoModel model;
	/** Per-bone ADDITIVE rotation on top of rest, degrees (XYZ). */
	public final float[] rot;
	/** Per-bone positional shift in model units. */
	public final float[] pos;
	/** Per-bone scale (1 = none). */
	public final float[] scl;
	/** Per-bone hide flag (also inherited by descendants in {@link #isHidden}). */
	public final boolean[] hidden;
	/** Computed world transform per bone, valid after {@link #solve()}. */
	public final Matrix4f[] world;
	private final boolean[] effHidden;
	private final Matrix4f tmp = new Matrix4f();

	public GeoPose(GeoModel model) {
		this.model = model;
		int n = model.boneCount();
		this.rot = new float[n * 3];
		this.pos = new float[n * 3];
		this.scl = new float[n * 3];
		this.hidden = new boolean[n];
		this.effHidden = new boolean[n];
		this.world = new Matrix4f[n];
		// Matrices are allocated once here and overwritten in place by solve().
		for (int i = 0; i < n; i++) world[i] = new Matrix4f();
		clear();
	}

	public void clear() {
		Arrays.fill(rot, 0f);
		Arrays.fill(pos, 0f);
		// Scale resets to 1, not 0, so a cleared pose reproduces the rest pose.
		Arrays.fill(scl, 1f);
		Arrays.fill(hidden, false);
	}

	/**
	 * Local transform for one bone: rest rotation + additive rotation in degrees, scale about
	 * the pivot and additive position, with X mirrored (negated X shift and negated X/Y
	 * rotation angles).
	 */
	public static Matrix4f local(Matrix4f m, float[] pivot, float[] restRot, int b, float addRx, float addRy, float addRz, float sx, float sy, float sz, float scx, float scy, float scz) {
		float px = pivot[b * 3], py = pivot[b * 3 + 1], pz = pivot[b * 3 + 2];
		float rx = restRot[b * 3] + addRx, ry = restRot[b * 3 + 1] + addRy, rz = restRot[b * 3 + 2] + addRz;
		// The X shift is negated to match the X-mirrored pivots.
		m.translation(px - sx, py + sy, pz + sz);
		// Zero angles are skipped. Order Z, Y, X with Y and X negated matches cube rotation in
		// GeoLoader.
		if (rz != 0) m.rotateZ(GeoLoader.rad(rz));
		if (ry != 0) m.rotateY(GeoLoader.rad(-ry));
		if (rx != 0) m.rotateX(GeoLoader.rad(-rx));
		if (scx != 1 || scy != 1 || scz != 1) m.scale(scx, scy, scz);
		// Moving the pivot back to the origin makes rotation and scale act about the pivot.
		return m.translate(-px, -py, -pz);
	}

	/** Recomputes {@link #world} and {@link #effHidden} from the current bone inputs. */
	public void solve() {
		GeoModel gm = model;
		int n = gm.boneCount();
		for (int i = 0; i < n; i++) {
			int o = i * 3;
			Matrix4f w = world[i];
			local(tmp, gm.pivot, gm.restRot, i, rot[o], rot[o + 1], rot[o + 2], pos[o], pos[o + 1], pos[o + 2], scl[o], scl[o + 1], scl[o + 2]);
			int p = gm.parent[i];
			// Relies on parent < i, so world[p] was already updated in this pass.
			if (p >= 0) w.set(world[p]).mul(tmp);
			else w.set(tmp);
			// Inheritance works in one pass because effHidden[p] is computed first. Before the
			// first solve() every bone reads as visible.
			effHidden[i] = hidden[i] || (p >= 0 && effHidden[p]);
		}
	}

	public boolean isHidden(int bone) {
		// A negative index, such as GeoModel.bone() for an unknown name, counts as hidden.
		return bone < 0 || effHidden[bone];
	}

	/** Bone pivot transformed by the bone's world matrix. */
	public Vector3f point(int bone, Vector3f o) {
		// Bone -1 yields the origin.
		return bone < 0 ? o.set(0, 0, 0) : world[bone].transformPosition(model.pivot[bone * 3], model.pivot[bone * 3 + 1], model.pivot[bone * 3 + 2], o);
	}

	/** A bone's frame: world matrix translated to the pivot point. */
	public Matrix4f frame(int bone, Matrix4f out) {
		return bone < 0 ? out.identity() : out.set(world[bone]).translate(model.pivot[bone * 3], model.pivot[bone * 3 + 1], model.pivot[bone * 3 + 2]);
	}

	/**
	 * Writes {@code m · world[bone]} into {@code out} (bone i → 16 consecutive floats) for every
	 * visible bone with geometry, and NaN in the first float for the others.
	 */
	public void writeRenderMatrices(Matrix4f m, float[] out) {
		int n = model.boneCount();
		for (int i = 0; i < n; i++) {
			// out must hold boneCount·16 floats. For skipped bones only the first float is
			// written; the other 15 keep old values.
			if (effHidden[i] || model.quads[i] == null) {
				out[i * 16] = Float.NaN; // marks the bone as not rendered
			} else {
				// m is applied after the bone transform, on the left.
				tmp.set(m).mul(world[i]).get(out, i * 16);
			}
		}
	}
}
