package de.ixvenia.b7arsenal.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Optional per-gun display definition ({@code assets/<ns>/arsenal/display/<gun_path>.json}).
 * Everything has a convention default ({@link #defaults}), so a json is only needed to point
 * the art at different paths or to add view-model calibration, sounds, shell and flash:
 * <pre>{@code
 * {
 *   "model": "<ns>:gun/<path>",                       // loaded from geo/<path>.geo.json
 *   "texture": "<ns>:textures/geo/gun/<path>.png",
 *   "animation": "<ns>:<path>",                       // loaded from animations/<path>.animation.json
 *   "sounds": {"shoot": "<ns>:gun/<path>", "mag_out": "...", ...},
 *   "flash": {"texture": "b7_arsenal:textures/fx/flash_rifle.png", "size": 1.4},
 *   "shell": "rifle",                                 // shell model b7_arsenal:geo/misc/shell_<kind>
 *   "view": {
 *     "hip": [x,y,z], "hip_rot": [1,-1,1], "aim_offset": [0,-0.5,5],
 *     "sprint": [2,1,0], "sprint_rot": [-1,1,-1], "aim_irons_offset": [0,-2,0],
 *     "ads_eye": -0.5
 *   },
 *   "third_person": {"scale": 3.6, "offset": [x,y,z], "rot": [rx,ry,rz]},
 *   "ground":       {"scale": 3.6, "offset": [x,y,z], "rot": [0,0,0]},
 *   "fixed":        {"scale": 3.6, "offset": [x,y,z], "rot": [0,0,0]}
 * }
 * }</pre>
 */
public record GunDisplay(Identifier model, Identifier texture, Identifier animation,
                         Map<String, String> sounds, @Nullable Identifier flashTexture, float flashSize,
                         String shell, float @Nullable [] hip, float @Nullable [] hipRot,
                         float @Nullable [] aimOffset, float @Nullable [] sprint,
                         float @Nullable [] sprintRot,
                         GunDisplay.Placement thirdPerson, GunDisplay.Placement ground,
                         GunDisplay.Placement fixed, float @Nullable [] aimIronsOffset,
                         float adsEye) {

    /** Scale, offset and rotation of the 3D gun model in one display context. */
    public record Placement(float scale, float[] offset, float[] rot) {
        /**
         * Scale 1, zero offset and zero rotation; all three contexts use this when no json
         * overrides them.
         */
        public static final Placement DEFAULT = new Placement(1f, new float[3], new float[3]);
    }

    /** Convention defaults for guns without a display json (see class docs). */
    public static GunDisplay defaults(Identifier gunId) {
        // For "b7:ak47": model "b7:gun/ak47", texture "b7:textures/geo/gun/ak47.png", animation
        // "b7:ak47". The shell defaults to "rifle" and ads_eye to -1.
        String ns = gunId.getNamespace(), path = gunId.getPath();
        return new GunDisplay(
                Identifier.fromNamespaceAndPath(ns, "gun/" + path),
                Identifier.fromNamespaceAndPath(ns, "textures/geo/gun/" + path + ".png"),
                gunId, Map.of(), null, 1f, "rifle", null, null, null, null, null,
                Placement.DEFAULT, Placement.DEFAULT, Placement.DEFAULT, null, -1f);
    }

    /** @return the referenced sound id string ("namespace:path") for a key, or null. */
    public @Nullable String sound(String key) {
        return sounds.get(key);
    }

    /**
     * Missing or wrongly typed objects, and unparsable ids, keep the defaults, but a non-numeric
     * number throws; the loader catches that and skips the file.
     */
    public static GunDisplay parse(Identifier id, JsonObject o) {
        GunDisplay d = defaults(id);
        Identifier model = id(o, "model", d.model);
        Identifier texture = id(o, "texture", d.texture);
        Identifier anim = id(o, "animation", d.animation);
        Map<String, String> sounds = new HashMap<>();
        if (o.has("sounds") && o.get("sounds").isJsonObject()) {
            for (var e : o.getAsJsonObject("sounds").entrySet()) {
                // Sound entries that are objects or arrays are dropped silently.
                if (e.getValue().isJsonPrimitive()) sounds.put(e.getKey(), e.getValue().getAsString());
            }
        }
        Identifier flash = null;
        float flashSize = 1f;
        if (o.has("flash") && o.get("flash").isJsonObject()) {
            JsonObject f = o.getAsJsonObject("flash");
            // The flash texture stays null unless "flash.texture" holds a parsable id.
            flash = id(f, "texture", null);
            if (f.has("size")) flashSize = f.get("size").getAsFloat();
        }
        String shell = o.has("shell") && o.get("shell").isJsonPrimitive() ? o.get("shell").getAsString() : "rifle";
        // An absent view block becomes an empty object, so every view vector below is null.
        JsonObject v = o.has("view") && o.get("view").isJsonObject() ? o.getAsJsonObject("view") : new JsonObject();
        return new GunDisplay(model, texture, anim, Map.copyOf(sounds), flash, flashSize, shell,
                vec(v, "hip"), vec(v, "hip_rot"), vec(v, "aim_offset"),
                vec(v, "sprint"), vec(v, "sprint_rot"),
                placement(o, "third_person"), placement(o, "ground"), placement(o, "fixed"),
                vec(v, "aim_irons_offset"), v.has("ads_eye") ? v.get("ads_eye").getAsFloat() : -1f);
    }

    private static Placement placement(JsonObject o, String key) {
        // A non-object entry counts as absent and gives the shared default placement.
        if (!o.has(key) || !o.get(key).isJsonObject()) return Placement.DEFAULT;
        JsonObject p = o.getAsJsonObject(key);
        float scale = p.has("scale") ? p.get("scale").getAsFloat() : 1f;
        float[] off = vec(p, "offset");
        float[] rot = vec(p, "rot");
        // Missing offset or rotation become zero vectors, never null.
        return new Placement(scale, off == null ? new float[3] : off, rot == null ? new float[3] : rot);
    }

    private static @Nullable Identifier id(JsonObject o, String key, @Nullable Identifier fallback) {
        if (!o.has(key) || !o.get(key).isJsonPrimitive()) return fallback;
        // An unparsable id string gives the fallback instead of failing.
        Identifier parsed = Identifier.tryParse(o.get(key).getAsString());
        return parsed != null ? parsed : fallback;
    }

    /**
     * Always three components: [1,2] becomes [1,2,0], and extra entries are ignored.
     */
    private static float @Nullable [] vec(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) return null;
        JsonArray a = o.getAsJsonArray(key);
        float[] v = new float[3];
        for (int i = 0; i < 3 && i < a.size(); i++) v[i] = a.get(i).getAsFloat();
        return v;
    }
}
