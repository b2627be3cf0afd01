package de.ixvenia.b7arsenal.client.render;

import com.google.gson.JsonParser;

import de.ixvenia.b7arsenal.client.anim.AnimSet;
import de.ixvenia.b7arsenal.client.model.GeoLoader;
import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.model.GeoPose;
import de.ixvenia.b7arsenal.core.B7;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Client-side visual assets, loaded by a {@link SimplePreparableReloadListener} from these
 * resource locations:
 * <ul>
 *   <li>{@code assets/<ns>/arsenal/display/<gun_path>.json} – gun display definition (optional;
 *       absent = {@link GunDisplay#defaults})</li>
 *   <li>{@code assets/<ns>/geo/gun/<gun_path>.geo.json} – gun geometry; texture and
 *       {@code animations/<name>.animation.json} as named by the display definition</li>
 *   <li>{@code assets/<ns>/geo/attachment/<att_path>.geo.json} +
 *       {@code assets/<ns>/textures/geo/attachment/<att_path>.png} (+ optional
 *       {@code assets/<ns>/textures/gui/reticle/<att_path>.png} for sights)</li>
 *   <li>optional: {@code assets/b7_arsenal/geo/misc/shell_{pistol,rifle,big,shotgun}.geo.json} +
 *       {@code assets/b7_arsenal/textures/geo/misc/shell_*.png} – ejected brass models</li>
 *   <li>optional textures {@code assets/b7_arsenal/textures/fx/<name>.png} for the names in
 *       {@link #FX_NAMES}; the sheet layout is derived from name and size, see {@link #fxLayout}</li>
 * </ul>
 * <p>
 * A missing or broken asset is skipped with a warning (logged once per problem); the gun then
 * falls back to its item icon.
 */
public final class GunAssets {
    private GunAssets() {}

    /** A muzzle-flash / effect texture: frame count, sheet layout and stepping axis. */
    public record FxTex(Identifier id, int frames, boolean vertical, boolean present,
                        int cols, int rows) {
        /**
         * Derives the sheet layout from the stepping axis: a horizontal strip of {@code frames}
         * cells, or a vertical strip when {@code vertical} is set.
         */
        public FxTex(Identifier id, int frames, boolean vertical, boolean present) {
            // Frames below 1 become 1 cell, so uv never divides by zero; e.g. 4 frames vertical
            // gives cols 1, rows 4.
            this(id, frames, vertical, present, vertical ? 1 : Math.max(1, frames),
                    vertical ? Math.max(1, frames) : 1);
        }

        /**
         * UV rect {@code [u0,v0,u1,v1]} of one cell. On a vertical sheet {@code col} steps through
         * the rows and {@code row} is ignored; otherwise {@code col} picks the column and
         * {@code row} the (clamped) row. The frame index wraps, so callers may pass a
         * monotonically growing index.
         */
        public float[] uv(int col, int row) {
            // Vertical sheets step through the rows with the frame index; with 4 rows, col 5 wraps
            // to row 1, giving v 0.25..0.5.
            if (vertical) {
                int r = Math.floorMod(col, Math.max(1, rows));
                return new float[] {0f, r / (float) rows, 1f, (r + 1) / (float) rows};
            }
            // floorMod keeps negative indices in range as well: col -1 on 4 columns picks the last
            // column.
            int c = Math.floorMod(col, Math.max(1, cols));
            // The row is clamped, not wrapped: on a 4x2 sheet, col 6 and row 3 give column 2 of
            // row 1.
            int r = Math.max(0, Math.min(rows - 1, row));
            return new float[] {c / (float) cols, r / (float) rows,
                    (c + 1) / (float) cols, (r + 1) / (float) rows};
        }
    }

    /** Sheet layout {@code [cols, rows, axisVertical]} of an fx texture from its name and pixel size. */
    public static int[] fxLayout(String name, int w, int h) {
        // A size of zero or less (or unreadable) yields one cell and no division by zero below.
        if (w <= 0 || h <= 0) return new int[] {1, 1, 0};
        if (name.startsWith("flash")) {
            // Exactly 2:1 flash sheets are read as 4x2 cells, e.g. 256x128; a 512x128 flash falls
            // through to a 4x1 strip, and anything narrower than 2:1 is one cell.
            if (w == h * 2) return new int[] {4, 2, 0};             // 8 frames in 2 rows
            return w >= h * 2 ? new int[] {w / h, 1, 0} : new int[] {1, 1, 0};
        }
        // These names always get one cell, whatever their size.
        if (name.equals("tracer") || name.equals("spark") || name.startsWith("impact_")) {
            return new int[] {1, 1, 0};                              // textured planes, one cell
        }
        // Cells are assumed square; 512x64 gives 8 columns, and h/w likewise gives 64x256 four
        // stacked rows with the axis flag set.
        if (w >= h * 2) return new int[] {w / h, 1, 0};              // horizontal sheet
        if (h >= w * 2) return new int[] {1, h / w, 1};              // tall sheet, stacked vertically
        return new int[] {1, 1, 0};                                  // single image
    }

    // ---- access ----

    private static volatile Loaded active = new Loaded(Map.of(), Map.of(), Map.of(), Map.of(), Set.of());
    /** Bumped on every (re)load. */
    private static volatile long generation;

    /**
     * Null ids and unknown guns both return null; callers then fall back to the item icon.
     */
    public static @Nullable GunVisual gun(@Nullable Identifier id) {
        return id == null ? null : active.guns.get(id);
    }

    public static @Nullable AttachmentVisual attachment(@Nullable Identifier id) {
        return id == null ? null : active.attachments.get(id);
    }

    /**
     * The maps are immutable copies, which throw on a null key, so kind must not be null.
     */
    public static @Nullable ShellVisual shell(String kind) {
        return active.shells.get(kind);
    }

    /** Flash/effect sheet for an fx key (see FX_NAMES); absent files fall back to {@link FxTextures#fallback}. */
    public static FxTex fx(String key) {
        FxTex t = active.fx.get(key);
        // A fallback is built on each call for keys with no loaded sheet: one cell, not present.
        return t != null ? t : new FxTex(FxTextures.fallback(key), 1, false, false);
    }

    /** Whether the texture was found during the last load. */
    public static boolean texturePresent(Identifier tex) {
        return active.presentTextures.contains(tex);
    }

    public static long generation() {
        return generation;
    }

    // ---- loading ----

    /** Keys of problems already warned about. */
    private static final Set<String> WARNED = new HashSet<>();

    /** Logs a warning only the first time a given key is reported. */
    public static void warnOnce(String key, String msg, Object... args) {
        // Warnings come from the reload worker and the render thread, so the set is guarded; the
        // log call stays outside the lock. Keys are never removed, so a problem is logged once per
        // session, not once per reload.
        synchronized (WARNED) {
            if (!WARNED.add(key)) return;
        }
        B7.LOG.warn("[B7 Arsenal] " + msg, args);
    }

    record Loaded(Map<Identifier, GunVisual> guns, Map<Identifier, AttachmentVisual> attachments,
                  Map<String, ShellVisual> shells, Map<String, FxTex> fx, Set<Identifier> presentTextures) {}

    /** Ejected-brass model, its texture and its rest-pose bone matrices. */
    public record ShellVisual(GeoModel model, Identifier texture, float[] mats) {}

    /** Removes a directory prefix and a file suffix from the path of a resource id. */
    private static Identifier strip(Identifier id, String dir, String suffix) {
        // For example, "b7:arsenal/display/ak47.json" with that dir and ".json" becomes "b7:ak47".
        String path = id.getPath();
        if (path.startsWith(dir)) path = path.substring(dir.length());
        if (path.endsWith(suffix)) path = path.substring(0, path.length() - suffix.length());
        return Identifier.fromNamespaceAndPath(id.getNamespace(), path);
    }

    /**
     * Missing and unparsable files share one warning key, so only the first of the two is logged
     * for an id.
     */
    private static @Nullable GeoModel loadGeo(ResourceManager rm, Identifier id) {
        var res = rm.getResource(id);
        if (res.isEmpty()) {
            warnOnce("geo:" + id, "geometry {} missing", id);
            return null;
        }
        try (BufferedReader r = res.get().openAsReader()) {
            return GeoLoader.load(id, r);
        } catch (Exception e) {
            warnOnce("geo:" + id, "bad geometry {}: {}", id, e.toString());
            return null;
        }
    }

    /** Optional geometry: only bad JSON is interesting, a missing file is the normal case. */
    private static @Nullable GeoModel loadGeoQuiet(ResourceManager rm, Identifier id) {
        // The existence check comes first so a missing file returns null without a warning.
        return rm.getResource(id).isEmpty() ? null : loadGeo(rm, id);
    }

    /**
     * A failed load yields AnimSet.EMPTY, so the gun is still built and just stays static.
     */
    private static AnimSet loadAnims(ResourceManager rm, Identifier id) {
        var res = rm.getResource(id);
        if (res.isEmpty()) {
            warnOnce("anim:" + id, "animation file {} missing (gun stays static)", id);
            return AnimSet.EMPTY;
        }
        try (BufferedReader r = res.get().openAsReader()) {
            return AnimSet.load(r);
        } catch (Exception e) {
            warnOnce("anim:" + id, "bad animation file {}: {}", id, e.toString());
            return AnimSet.EMPTY;
        }
    }

    /** Reads the PNG IHDR size straight from the stream (no GPU upload). */
    private static int @Nullable [] pngSize(Resource res) {
        // A PNG starts with an 8-byte signature and the IHDR chunk's length and type; width and
        // height follow as big-endian ints at bytes 16 and 20. Short or non-PNG data returns null.
        try (InputStream in = res.open()) {
            byte[] h = in.readNBytes(24);
            if (h.length < 24 || h[1] != 'P' || h[2] != 'N' || h[3] != 'G') return null;
            return new int[] {
                    (h[16] & 0xff) << 24 | (h[17] & 0xff) << 16 | (h[18] & 0xff) << 8 | (h[19] & 0xff),
                    (h[20] & 0xff) << 24 | (h[21] & 0xff) << 16 | (h[22] & 0xff) << 8 | (h[23] & 0xff)};
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * prepare runs off the main thread and builds a complete Loaded; apply then publishes it in
     * one step.
     */
    public static final class Listener extends SimplePreparableReloadListener<Loaded> {
        @Override
        protected Loaded prepare(ResourceManager rm, ProfilerFiller filler) {
            // display definitions + the set of guns to build (displayed OR geometry-backed)
            Map<Identifier, GunDisplay> displays = new HashMap<>();
            Map<Identifier, GunVisual> guns = new HashMap<>();
            Map<Identifier, AttachmentVisual> atts = new HashMap<>();
            Map<String, ShellVisual> shells = new HashMap<>();
            Map<String, FxTex> fx = new HashMap<>();
            Set<Identifier> textures = new HashSet<>();

            // A broken display json is only warned about; if geometry exists under geo/gun/ the
            // gun still gets convention defaults below.
            for (var e : rm.listResources("arsenal/display", p -> p.getPath().endsWith(".json")).entrySet()) {
                Identifier gid = strip(e.getKey(), "arsenal/display/", ".json");
                try (BufferedReader r = e.getValue().openAsReader()) {
                    displays.put(gid, GunDisplay.parse(gid, JsonParser.parseReader(r).getAsJsonObject()));
                } catch (Exception ex) {
                    warnOnce("display:" + gid, "bad display definition {}: {}", e.getKey(), ex.toString());
                }
            }
            // Convention guns: every geometry under geo/gun/ without a display json is a full gun by path
            for (Identifier geoId : rm.listResources("geo/gun", p -> p.getPath().endsWith(".geo.json")).keySet()) {
                Identifier gid = strip(geoId, "geo/gun/", ".geo.json");
                // putIfAbsent keeps any parsed display definition over the defaults.
                displays.putIfAbsent(gid, GunDisplay.defaults(gid));
            }

            Map<Identifier, AnimSet> animCache = new HashMap<>();
            for (var me : displays.entrySet()) {
                GunDisplay d = me.getValue();
                // A model id "ns:gun/ak47" resolves to "ns:geo/gun/ak47.geo.json".
                GeoModel model = loadGeo(rm, d.model().withPath(p -> "geo/" + p + ".geo.json"));
                if (model == null) continue;
                Identifier texture = d.texture();
                // Without its texture the gun is not registered, so the item model falls back to
                // the icon.
                if (rm.getResource(texture).isEmpty()) {
                    warnOnce("tex:" + texture, "gun texture {} missing – {} uses its item icon", texture, me.getKey());
                    continue;
                }
                textures.add(texture);
                // Guns naming the same animation file share one parsed AnimSet; failed loads cache
                // EMPTY too.
                AnimSet anims = animCache.computeIfAbsent(d.animation(),
                        id -> loadAnims(rm, id.withPath(p -> "animations/" + p + ".animation.json")));
                try {
                    // One gun that cannot be built is skipped without aborting the whole reload.
                    guns.put(me.getKey(), new GunVisual(me.getKey(), model, texture, anims, d));
                } catch (RuntimeException e) {
                    warnOnce("gun:" + me.getKey(), "cannot build gun visual {}: {}", me.getKey(), e.toString());
                }
            }

            // attachments: model by path, texture under textures/geo/attachment/
            for (Identifier geoId : rm.listResources("geo/attachment", p -> p.getPath().endsWith(".geo.json")).keySet()) {
                Identifier id = strip(geoId, "geo/attachment/", ".geo.json");
                GeoModel model = loadGeo(rm, geoId);
                if (model == null) continue;
                Identifier texture = Identifier.fromNamespaceAndPath(id.getNamespace(),
                        "textures/geo/attachment/" + id.getPath() + ".png");
                if (rm.getResource(texture).isEmpty()) {
                    warnOnce("tex:" + texture, "attachment texture {} missing", texture);
                    continue;
                }
                textures.add(texture);
                Identifier reticle = Identifier.fromNamespaceAndPath(id.getNamespace(),
                        "textures/gui/reticle/" + id.getPath() + ".png");
                try {
                    atts.put(id, new AttachmentVisual(id, model,
                            texture, rm.getResource(reticle).isPresent() ? reticle : null));
                } catch (RuntimeException e) {
                    warnOnce("att:" + id, "cannot build attachment visual {}: {}", id, e.toString());
                }
            }

            // shell models (optional, one per ejection flavor)
            for (String kind : new String[] {"pistol", "rifle", "big", "shotgun"}) {
                // Shell models are looked up only in the b7 namespace; a missing model or texture
                // skips that kind silently.
                Identifier geo = B7.id("geo/misc/shell_" + kind + ".geo.json");
                GeoModel model = loadGeoQuiet(rm, geo);
                Identifier tex = B7.id("textures/geo/misc/shell_" + kind + ".png");
                if (model == null || rm.getResource(tex).isEmpty()) continue;
                var pose = new GeoPose(model);
                // The rest pose is solved once and baked with an identity matrix, 16 floats per
                // bone.
                pose.solve();
                float[] mats = new float[model.boneCount() * 16];
                pose.writeRenderMatrices(new Matrix4f(), mats);
                shells.put(kind, new ShellVisual(model, tex, mats));
            }
            // fx textures: layout classified by name and size (see fxLayout)
            for (String key : FX_NAMES) {
                Identifier tex = B7.id("textures/fx/" + key + ".png");
                var res = rm.getResource(tex);
                if (res.isEmpty()) continue;
                int[] dims = pngSize(res.get());
                // An unreadable header is treated as a single cell.
                int[] l = dims == null ? new int[] {1, 1, 0} : fxLayout(key, dims[0], dims[1]);
                boolean vertical = l[2] == 1;
                // frames counts cells along the stepping axis only: a 4x2 flash reports 4 frames,
                // and the row comes from uv's row argument.
                fx.put(key, new FxTex(tex, vertical ? l[1] : l[0], vertical, true, l[0], l[1]));
            }
            // Immutable copies, so the published set cannot change after apply.
            return new Loaded(Map.copyOf(guns), Map.copyOf(atts), Map.copyOf(shells),
                    Map.copyOf(fx), Set.copyOf(textures));
        }

        @Override
        protected void apply(Loaded loaded, ResourceManager rm, ProfilerFiller filler) {
            FxTextures.ensureFallbacks();
            active = loaded;
            // The bump follows the swap, so a reader seeing the new generation also sees the new
            // set.
            generation += 1;
            B7.LOG.info("[B7 Arsenal] client assets: {} gun models, {} attachment models, {} shell models, {} fx textures",
                    loaded.guns.size(), loaded.attachments.size(), loaded.shells.size(), loaded.fx.size());
        }
    }

    /** All fx sheet keys. */
    public static final String[] FX_NAMES = {
            "flash_pistol", "flash_rifle", "flash_shotgun", "flash_big", "flash_suppressed",
            "smoke", "tracer", "spark",
            "impact_dirt", "impact_stone", "impact_wood", "impact_metal", "impact_glass"};
}
