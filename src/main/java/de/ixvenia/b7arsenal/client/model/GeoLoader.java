/*
 * Reads the first geometry entry of a Bedrock-style JSON document and bakes it into a GeoModel.
 * Bones are deduplicated by name, reordered so each parent comes before its children, and
 * converted into flat pivot, rest-rotation and parent-index arrays. Each bone's cubes become
 * textured quads in bone-local space through bakeCubes. Rest transforms from GeoPose.local then
 * place every vertex of non-hidden bones in model space to compute the bounds.
 */
package de.ixvenia.b7arsenal.client.model;

import static de.ixvenia.b7arsenal.client.model.GeoModel.STRIDE;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Parses Blockbench/Bedrock geometry JSON into an immutable {@link GeoModel}.
 *
 * <p>Axis conventions handled here:
 * <ul>
 *   <li>X is negated on every cube origin and bone/cube pivot; the Y and X rotation
 *       components are negated when rotating.</li>
 *   <li>Cube UVs are either per-face ({@code uv}/{@code uv_size}) or box-UV layout,
 *       normalized by {@code texture_width/height}.</li>
 * </ul>
 * Bone pivots are model-scale (NOT divided by 16).
 */
public final class GeoLoader {

	/** Bones hidden by default; they and their descendants are excluded from the bounds. */
	public static final Set<String> DEFAULT_HIDDEN = Set.of("mag_1", "mag_2", "mag_3", "shell", "shell_2", "case", "clip", "speedloader", "grenade_hand", "rocket_hand");

	private GeoLoader() {
	}

	/** Loads a model from a JSON reader. Throws {@link IllegalArgumentException} if there is no geometry. */
	public static GeoModel load(Identifier id, Reader reader) {
		// Parse errors and a non-object root are not caught here; they propagate as the parser's
		// own runtime exceptions.
		JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
		JsonArray geoms = root.getAsJsonArray("minecraft:geometry");
		if (geoms == null || geoms.isEmpty())
			throw new IllegalArgumentException("no minecraft:geometry");
		// Only the first geometry entry is used; any further ones are ignored.
		JsonObject geom = geoms.get(0).getAsJsonObject();
		JsonObject desc = geom.has("description") ? geom.getAsJsonObject("description") : new JsonObject();
		// Missing texture sizes default to 64, and every UV below is divided by these, so a 64×64
		// default changes UVs whenever the real texture differs.
		int texW = desc.has("texture_width") ? desc.get("texture_width").getAsInt() : 64;
		int texH = desc.has("texture_height") ? desc.get("texture_height").getAsInt() : 64;

		JsonArray bonesJson = geom.has("bones") ? geom.getAsJsonArray("bones") : new JsonArray();
		// Gather bones in declaration order, dropping duplicate names.
		List<JsonObject> list = new ArrayList<>();
		// Keeps the first bone for each name; seen also serves later as the set of known bone
		// names when checking whether a parent exists.
		Map<String, JsonObject> seen = new HashMap<>();
		for (JsonElement e : bonesJson) {
			JsonObject b = e.getAsJsonObject();
			String name = b.get("name").getAsString();
			if (!seen.containsKey(name)) {
				list.add(b);
				seen.put(name, b);
			}
		}

		// Topologically order bones (parents before children); cycle-safe fallback to file order.
		List<JsonObject> ordered = new ArrayList<>(list.size());
		Map<String, Integer> idx = new HashMap<>();
		boolean progress = true;
		// Each pass places every bone whose parent is absent, unknown or already placed; the loop
		// ends once all are placed or a pass places nothing.
		while (ordered.size() < list.size() && progress) {
			progress = false;
			for (JsonObject b : list) {
				String name = b.get("name").getAsString();
				if (idx.containsKey(name)) continue;
				String parent = b.has("parent") ? b.get("parent").getAsString() : null;
				if (parent == null || !seen.containsKey(parent) || idx.containsKey(parent)) {
					idx.put(name, ordered.size());
					ordered.add(b);
					progress = true;
				}
			}
		}
		// Bones are left over only when their parents form a cycle, since no pass could ever place
		// them.
		if (ordered.size() < list.size()) {
			// Cycle guard: append what's left in declaration order (treated as roots).
			for (JsonObject b : list) {
				String name = b.get("name").getAsString();
				if (!idx.containsKey(name)) {
					idx.put(name, ordered.size());
					ordered.add(b);
				}
			}
		}

		int n = ordered.size();
		String[] names = new String[n];
		int[] parent = new int[n];
		float[] pivot = new float[n * 3];
		float[] rest = new float[n * 3];
		float[][] quads = new float[n][];
		// Arrays are filled in the new order, so bone index i here equals idx of its name.
		for (int i = 0; i < n; i++) {
			JsonObject b = ordered.get(i);
			names[i] = b.get("name").getAsString();
			String pn = b.has("parent") ? b.get("parent").getAsString() : null;
			Integer pi = pn == null ? null : idx.get(pn);
			// A parent is kept only if it sits at an earlier index; e.g. in a leftover cycle A↔B
			// appended as A then B, B keeps A as parent while A becomes a root. This keeps the
			// parent-before-child rule that single-pass world transforms and the ancestor walks
			// rely on.
			parent[i] = (pi != null && pi < i) ? pi : -1;
			float[] p = vec(b, "pivot");
			// Pivot X is negated to match the mirrored cube X coordinates.
			pivot[i * 3] = -p[0]; pivot[i * 3 + 1] = p[1]; pivot[i * 3 + 2] = p[2];
			float[] r = vec(b, "rotation");
			rest[i * 3] = r[0]; rest[i * 3 + 1] = r[1]; rest[i * 3 + 2] = r[2];
			if (b.has("cubes")) {
				JsonArray cubes = b.getAsJsonArray("cubes");
				// Bones without cubes keep a null quads entry, which GeoModel and GeoPose use to
				// mean no geometry.
				if (cubes != null && !cubes.isEmpty()) quads[i] = bakeCubes(cubes, texW, texH);
			}
		}

		// Model-space AABB with rest bone transforms applied, over visible bones only
		// (skip DEFAULT_HIDDEN subtrees).
		float[] bmin = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		// Starting min at MAX and max at -MAX makes the first vertex set both bounds.
		float[] bmax = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		Matrix4f[] w = new Matrix4f[n];
		Vector3f tmpv = new Vector3f();
		for (int i = 0; i < n; i++) {
			// Zero additive rotation and shift with unit scale makes this the bone's rest local
			// transform.
			Matrix4f local = GeoPose.local(new Matrix4f(), pivot, rest, i, 0, 0, 0, 0, 0, 0, 1, 1, 1);
			w[i] = parent[i] >= 0 ? new Matrix4f(w[parent[i]]).mul(local) : local;
			// The world matrix is built before this skip, so hidden or empty bones still pass
			// their transform to their children.
			if (quads[i] == null || hiddenByDefault(names, parent, i)) continue;
			float[] q = quads[i];
			for (int v = 0; v < q.length; v += STRIDE) {
				w[i].transformPosition(q[v], q[v + 1], q[v + 2], tmpv);
				bmin[0] = Math.min(bmin[0], tmpv.x);
				bmin[1] = Math.min(bmin[1], tmpv.y);
				bmin[2] = Math.min(bmin[2], tmpv.z);
				bmax[0] = Math.max(bmax[0], tmpv.x);
				bmax[1] = Math.max(bmax[1], tmpv.y);
				bmax[2] = Math.max(bmax[2], tmpv.z);
			}
		}
		// This holds only if no vertex was visited; the ±1 box keeps the bounds non-empty so
		// length and maxExtent stay positive.
		if (bmin[0] > bmax[0]) {
			bmin = new float[]{-1, -1, -1};
			bmax = new float[]{1, 1, 1};
		}
		return new GeoModel(id, texW, texH, names, parent, pivot, rest, quads, bmin, bmax);
	}

	static boolean hiddenByDefault(String[] names, int[] parent, int i) {
		// Walks from the bone up through its ancestors until -1, so a bone is hidden if it or any
		// ancestor is in DEFAULT_HIDDEN.
		for (int c = i; c >= 0; c = parent[c]) {
			if (DEFAULT_HIDDEN.contains(names[c])) return true;
		}
		return false;
	}

	/**
	 * Missing or non-array keys give zeros, and extra elements beyond three are ignored.
	 */
	private static float[] vec(JsonObject o, String key) {
		float[] r = new float[3];
		if (o.has(key) && o.get(key).isJsonArray()) {
			JsonArray a = o.getAsJsonArray(key);
			for (int i = 0; i < 3 && i < a.size(); i++) r[i] = a.get(i).getAsFloat();
		}
		return r;
	}

	// --- cube baking --------------------------------------------------------------------

	private static final String[] FACES = {"north", "south", "east", "west", "up", "down"};

	/**
	 * Returns every emitted face of every cube packed together, four vertices of STRIDE floats per
	 * face; an empty cube list gives an empty array.
	 */
	private static float[] bakeCubes(JsonArray cubes, int texW, int texH) {
		List<float[]> out = new ArrayList<>();
		Matrix4f rotM = new Matrix4f();
		Vector3f np = new Vector3f();
		Vector3f nn = new Vector3f();
		float[] corners = new float[12]; // A(origin), B(origin+uDir), C(+uv+vDir), D(+vDir)
		for (JsonElement ce : cubes) {
			JsonObject cube = ce.getAsJsonObject();
			float[] oR = vec(cube, "origin");
			float[] sR = vec(cube, "size");
			float infl = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
			// X is mirrored, so the box spans -(origin+size) to -origin; e.g. origin x 2, size 4
			// gives x0 -6, x1 -2. Inflate grows every side outward.
			float x0 = -(oR[0] + sR[0]) - infl, x1 = -oR[0] + infl, y0 = oR[1] - infl, y1 = oR[1] + sR[1] + infl, z0 = oR[2] - infl, z1 = oR[2] + sR[2] + infl;

			rotM.identity();
			boolean rotated = false;
			if (cube.has("rotation")) {
				float[] rr = vec(cube, "rotation");
				if (rr[0] != 0 || rr[1] != 0 || rr[2] != 0) {
					float[] rp = vec(cube, "pivot");
					float px = -rp[0], py = rp[1], pz = rp[2];
					// Rotates about the cube pivot (X mirrored like the corners), applying Z, then
					// negated Y, then negated X, the same order and signs that GeoPose.local uses
					// for bones.
					rotM.translate(px, py, pz).rotateZ(rad(rr[2])).rotateY(rad(-rr[1])).rotateX(rad(-rr[0])).translate(-px, -py, -pz);
					rotated = true;
				}
			}

			JsonElement uvEl = cube.get("uv");
			Map<String, float[]> fuv = new HashMap<>();
			if (uvEl != null && uvEl.isJsonObject()) {
				JsonObject uo = uvEl.getAsJsonObject();
				for (String f : FACES) {
					if (uo.has(f)) {
						JsonObject fo = uo.getAsJsonObject(f);
						// Missing uv or uv_size entries read as zeros.
						float[] u = arr2(fo, "uv");
						float[] us = arr2(fo, "uv_size");
						fuv.put(f, new float[]{u[0], u[1], us[0], us[1]});
					}
				}
			} else if (uvEl != null && uvEl.isJsonArray()) {
				// Bedrock box UV.
				float u0 = uvEl.getAsJsonArray().get(0).getAsFloat(), v0 = uvEl.getAsJsonArray().get(1).getAsFloat();
				// Box UV lays the faces out around u0,v0 using floored sizes; e.g. size 4,2,3 at
				// 0,0 puts north at 3,3 (4×2), east at 0,3, west at 7,3, south at 10,3, up at 3,0
				// and down at 7,0 (4×3).
				float sx = (float) Math.floor(sR[0]), sy = (float) Math.floor(sR[1]), sz = (float) Math.floor(sR[2]);
				fuv.put("north", new float[]{u0 + sz, v0 + sz, sx, sy});
				fuv.put("south", new float[]{u0 + sz + sx + sz, v0 + sz, sx, sy});
				fuv.put("east", new float[]{u0, v0 + sz, sz, sy});
				fuv.put("west", new float[]{u0 + sz + sx, v0 + sz, sz, sy});
				fuv.put("up", new float[]{u0 + sz, v0, sx, sz});
				fuv.put("down", new float[]{u0 + sz + sx, v0, sx, sz});
			}

			for (String f : FACES) {
				float[] uv = fuv.get(f);
				// Faces without UV data, such as those left out of a per-face uv object, are not
				// emitted.
				if (uv == null) continue;
				// A is the face's first corner, u and v are the edge directions from it, n is the
				// outward normal and un and vn are the edge lengths.
				float Ax, Ay, Az, ux, uy, uz, vx, vy, vz, nx, ny, nz, un, vn;
				switch (f) {
					case "north" -> {
						Ax = x1;
						Ay = y1;
						Az = z0;
						ux = -1;
						uy = 0;
						uz = 0;
						vx = 0;
						vy = -1;
						vz = 0;
						nx = 0;
						ny = 0;
						nz = -1;
						un = x1 - x0;
						vn = y1 - y0;
					}
					case "south" -> {
						Ax = x0;
						Ay = y1;
						Az = z1;
						ux = 1;
						uy = 0;
						uz = 0;
						vx = 0;
						vy = -1;
						vz = 0;
						nx = 0;
						ny = 0;
						nz = 1;
						un = x1 - x0;
						vn = y1 - y0;
					}
					case "east" -> {
						Ax = x1;
						Ay = y1;
						Az = z1;
						ux = 0;
						uy = 0;
						uz = -1;
						vx = 0;
						vy = -1;
						vz = 0;
						nx = 1;
						ny = 0;
						nz = 0;
						un = z1 - z0;
						vn = y1 - y0;
					}
					case "west" -> {
						Ax = x0;
						Ay = y1;
						Az = z0;
						ux = 0;
						uy = 0;
						uz = 1;
						vx = 0;
						vy = -1;
						vz = 0;
						nx = -1;
						ny = 0;
						nz = 0;
						un = z1 - z0;
						vn = y1 - y0;
					}
					case "up" -> {
						Ax = x0;
						Ay = y1;
						Az = z0;
						ux = 1;
						uy = 0;
						uz = 0;
						vx = 0;
						vy = 0;
						vz = 1;
						nx = 0;
						ny = 1;
						nz = 0;
						un = x1 - x0;
						vn = z1 - z0;
					}
					default -> {
						Ax = x0;
						Ay = y0;
						Az = z1;
						ux = 1;
						uy = 0;
						uz = 0;
						vx = 0;
						vy = 0;
						vz = -1;
						nx = 0;
						ny = -1;
						nz = 0;
						un = x1 - x0;
						vn = z1 - z0;
					}
				}
				// Only faces with no extent on either axis are dropped; a face flat on one axis is
				// still emitted.
				if (un <= 0 && vn <= 0) continue; // face without any extent

				// Corners run A, A+u·un, then adding v·vn, then A+v·vn, matching the UV pairs
				// u0v0, u1v0, u1v1, u0v1 below.
				corners[0] = Ax;
				corners[1] = Ay;
				corners[2] = Az;
				corners[3] = Ax + ux * un;
				corners[4] = Ay + uy * un;
				corners[5] = Az + uz * un;
				corners[6] = Ax + ux * un + vx * vn;
				corners[7] = Ay + uy * un + vy * vn;
				corners[8] = Az + uz * un + vz * vn;
				corners[9] = Ax + vx * vn;
				corners[10] = Ay + vy * vn;
				corners[11] = Az + vz * vn;

				// UVs are texel positions divided by the texture size; e.g. u 16 on a 64-wide
				// texture gives 0.25.
				float u0 = uv[0] / texW, v0 = uv[1] / texH, u1 = (uv[0] + uv[2]) / texW, v1 = (uv[1] + uv[3]) / texH;
				float[] us = {u0, u1, u1, u0};
				float[] vs = {v0, v0, v1, v1};

				nn.set(nx, ny, nz);
				// The normal gets only the rotation part, and normalizing keeps it unit length.
				if (rotated) rotM.transformDirection(nn).normalize();

				float[] quad = new float[4 * STRIDE];
				for (int i = 0; i < 4; i++) {
					// Emit the corners in reverse order: D, C, B, A.
					int k = 3 - i;
					np.set(corners[k * 3], corners[k * 3 + 1], corners[k * 3 + 2]);
					// Rotated cubes are moved into their final bone-local position here, so later
					// stages need no per-cube data.
					if (rotated) rotM.transformPosition(np);
					int o = i * STRIDE;
					quad[o] = np.x;
					quad[o + 1] = np.y;
					quad[o + 2] = np.z;
					quad[o + 3] = us[k];
					quad[o + 4] = vs[k];
					quad[o + 5] = nn.x;
					quad[o + 6] = nn.y;
					quad[o + 7] = nn.z;
				}
				out.add(quad);
			}
		}
		// Every quad has exactly 4·STRIDE floats, so the total size is known before copying.
		float[] result = new float[out.size() * STRIDE * 4];
		int o = 0;
		for (float[] q : out) {
			System.arraycopy(q, 0, result, o, q.length);
			o += q.length;
		}
		return result;
	}

	private static float[] arr2(JsonObject o, String key) {
		float[] r = new float[2];
		if (o.has(key) && o.get(key).isJsonArray()) {
			JsonArray a = o.getAsJsonArray(key);
			// Same defaults as vec: missing values stay zero, and extra elements are ignored.
			for (int i = 0; i < 2 && i < a.size(); i++) r[i] = a.get(i).getAsFloat();
		}
		return r;
	}

	static float rad(float deg) {
		// Converts degrees to radians by multiplying by π/180.
		return deg * 0.01745329251994329577F;
	}
}
