package de.ixvenia.b7arsenal.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Immutable, client-side baked geometry model.
 *
 * <p>Bones are stored in a flat topologically-ordered array (parent index &lt; child index),
 * so world transforms are a single forward pass. Cube faces are pre-baked per bone into
 * flat float arrays of position, texture UV and normal.
 */
public final class GeoModel {

	/** 8 floats per vertex: x, y, z, u, v, nx, ny, nz. */
	public static final int STRIDE = 8;

	public final Identifier id;
	public final int texWidth, texHeight;

	// --- Bone topology (immutable) ---
	public final String[] names;
	/** parent[i] is an earlier index, or -1 for a root. */
	public final int[] parent;
	public final float[] pivot;   // boneCount*3, model-scale, X already mirrored
	public final float[] restRot; // boneCount*3, degrees

	// --- Baked faces: per bone, positions in the bone's local space ---
	public final float[][] quads; // null if no cubes; each entry = faces*4*STRIDE floats

	/** Model-space bounds over VISIBLE bones only (DEFAULT_HIDDEN subtrees excluded). */
	public final float[] boundsMin, boundsMax;

	private final Map<String, Integer> index;
	/** Total quad count across all bones (each face = 4 verts). */
	public final int quadCount;

	/**
	 * Arrays are stored as given, not copied; immutability depends on callers not writing to them.
	 */
	GeoModel(Identifier id, int texWidth, int texHeight, String[] names, int[] parent, float[] pivot, float[] restRot, float[][] quads, float[] boundsMin, float[] boundsMax) {
		this.id = id;
		this.texWidth = texWidth;
		this.texHeight = texHeight;
		this.names = names;
		this.parent = parent;
		this.pivot = pivot;
		this.restRot = restRot;
		this.quads = quads;
		this.boundsMin = boundsMin;
		this.boundsMax = boundsMax;
		this.index = new HashMap<>();
		int q = 0;
		for (int i = 0; i < names.length; i++) {
			// If names repeated, the later index would win. The loader removes duplicates before
			// this point.
			index.put(names[i], i);
			// Example: one cube with all six faces gives 6·4·8 = 192 floats, i.e. 6 quads.
			if (quads[i] != null) q += quads[i].length / (4 * STRIDE);
		}
		this.quadCount = q;
	}

	public int boneCount() {
		return names.length;
	}

	public int bone(String name) {
		Integer i = index.get(name);
		// -1 for unknown names matches the root marker that GeoPose accepts as "no bone".
		return i == null ? -1 : i;
	}

	public boolean has(String name) {
		return index.containsKey(name);
	}

	/** True if {@code bone} equals {@code ancestor} or descends from it. */
	public boolean isUnder(int bone, int ancestor) {
		// An ancestor of -1 never matches, since the walk stops before reaching it.
		for (int c = bone; c >= 0; c = parent[c]) if (c == ancestor) return true;
		return false;
	}

	/** Visible model length along Z. */
	public float length() {
		// Floored at 0.001 so a model flat in Z still reports a positive length.
		return Math.max(0.001f, boundsMax[2] - boundsMin[2]);
	}

	/** Largest visible model extent over all three axes. */
	public float maxExtent() {
		float e = boundsMax[0] - boundsMin[0];
		e = Math.max(e, boundsMax[1] - boundsMin[1]);
		e = Math.max(e, boundsMax[2] - boundsMin[2]);
		return e;
	}
}
