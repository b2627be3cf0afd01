/*
 * Parses animation JSON into an immutable map of AnimClip objects keyed by short clip name. load
 * walks the "animations" object and hands each clip object to parseClip. parseClip builds
 * rotation, position and scale channels per bone through channel, vec and num, derives the clip
 * length, and flattens sound cues into time-sorted parallel arrays. Entries that are not objects
 * are skipped. Numeric strings that cannot be parsed fall back to defaults instead of throwing.
 */
package de.ixvenia.b7arsenal.client.anim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

/**
 * A parsed animation JSON: named clips.
 */
public final class AnimSet {
    /** Shared empty set. */
    public static final AnimSet EMPTY = new AnimSet(Map.of());

    private final Map<String, AnimClip> clips;

    /**
     * Both creators pass an unmodifiable map (Map.of for EMPTY, the wrapped LinkedHashMap in
     * load), so all() exposes no way to change the clips.
     */
    private AnimSet(Map<String, AnimClip> clips) {
        this.clips = clips;
    }

    public @Nullable AnimClip get(String name) {
        return clips.get(name);
    }

    public boolean has(String name) {
        return clips.containsKey(name);
    }

    public Map<String, AnimClip> all() {
        return clips;
    }

    public static AnimSet load(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // A root without "animations" yields an empty set rather than an error.
        JsonObject anims = root.has("animations") ? root.getAsJsonObject("animations") : new JsonObject();
        Map<String, AnimClip> clips = new LinkedHashMap<>();
        for (var entry : anims.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            // Different ids can share a short name; for example, "animation.rifle.reload" and
            // "animation.pistol.reload" both become "reload", and the later one in the file
            // replaces the earlier.
            String name = shortName(entry.getKey());
            clips.put(name, parseClip(name, entry.getValue().getAsJsonObject()));
        }
        return new AnimSet(Collections.unmodifiableMap(clips));
    }

    /** "animation.<model_id>.<anim>" → "<anim>"; ids without the prefix pass through. */
    static String shortName(String id) {
        // The text after the last dot is kept, so "animation.a.b.c" becomes "c".
        return id.startsWith("animation.") ? id.substring(id.lastIndexOf('.') + 1) : id;
    }

    private static AnimClip parseClip(String name, JsonObject json) {
        float declared = num(json.get("animation_length"), 0f);
        JsonElement loopEl = json.get("loop");
        // Only boolean true or the strings "loop" and "true" enable looping; any other string or
        // number means false.
        boolean loop = loopEl != null && loopEl.isJsonPrimitive()
                && (loopEl.getAsJsonPrimitive().isBoolean()
                ? loopEl.getAsBoolean()
                : "loop".equals(loopEl.getAsString()) || "true".equals(loopEl.getAsString()));

        JsonObject bones = json.has("bones") ? json.getAsJsonObject("bones") : new JsonObject();
        List<String> boneNames = new ArrayList<>();
        List<AnimClip.Channel> rot = new ArrayList<>();
        List<AnimClip.Channel> pos = new ArrayList<>();
        List<AnimClip.Channel> scl = new ArrayList<>();
        float maxTime = 0f;
        for (var entry : bones.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject group = entry.getValue().getAsJsonObject();
            AnimClip.Channel r = channel(group.get("rotation"), 0f);
            AnimClip.Channel p = channel(group.get("position"), 0f);
            AnimClip.Channel s = channel(group.get("scale"), 1f);
            // A bone with no usable channel is dropped, so bones lists only animated bones. The
            // four lists stay parallel because they are always appended together.
            if (r == null && p == null && s == null) continue;
            boneNames.add(entry.getKey());
            rot.add(r);
            pos.add(p);
            scl.add(s);
            for (AnimClip.Channel c : new AnimClip.Channel[]{r, p, s}) {
                if (c != null && c.times().length > 0) {
                    maxTime = Math.max(maxTime, c.times()[c.times().length - 1]);
                }
            }
        }
        // A positive declared length wins. Otherwise the last key time is used, with a floor of
        // 0.05: a last key at 1.25 gives 1.25, and constant-only channels (time 0) give 0.05.
        float length = declared <= 0 ? Math.max(0.05f, maxTime) : declared;

        // Sound cues grouped by time stamp, in ascending order.
        java.util.SortedMap<Float, List<String>> cuesByTime = new TreeMap<>();
        JsonObject cues = json.has("sound_effects") && json.get("sound_effects").isJsonObject()
                ? json.getAsJsonObject("sound_effects") : null;
        if (cues != null) {
            for (var entry : cues.entrySet()) {
                // Negative or unparsable time keys are skipped.
                float time = parseFloat(entry.getKey(), -1f);
                if (time < 0) continue;
                JsonElement value = entry.getValue();
                // Keys that parse to the same float, such as "0.5" and "0.50", share one list. A
                // time with no usable effect leaves an empty list, which adds no cues.
                List<String> effects = cuesByTime.computeIfAbsent(time, k -> new ArrayList<>());
                if (value.isJsonArray()) for (JsonElement e : value.getAsJsonArray()) addEffect(e, effects);
                else addEffect(value, effects);
            }
        }
        int cueCount = 0;
        for (List<String> effects : cuesByTime.values()) cueCount += effects.size();
        float[] cueTimes = new float[cueCount];
        String[] cueEffects = new String[cueCount];
        int cueAt = 0;
        // For example, {"0.5":["a","b"],"0.2":"c"} flattens to times [0.2, 0.5, 0.5] and effects
        // [c, a, b].
        for (var entry : cuesByTime.entrySet()) for (String effect : entry.getValue()) {
            cueTimes[cueAt] = entry.getKey();
            cueEffects[cueAt] = effect;
            cueAt++;
        }
        return new AnimClip(name, length, loop, boneNames.toArray(new String[0]),
                rot.toArray(new AnimClip.Channel[0]), pos.toArray(new AnimClip.Channel[0]),
                scl.toArray(new AnimClip.Channel[0]), cueTimes, cueEffects);
    }

    /**
     * "e" or {"effect": "e", ...}; other keys are ignored.
     */
    private static void addEffect(JsonElement element, List<String> out) {
        // Objects without "effect", nested arrays and JSON null add nothing.
        if (element.isJsonObject() && element.getAsJsonObject().has("effect")) {
            out.add(element.getAsJsonObject().get("effect").getAsString());
        } else if (element.isJsonPrimitive()) {
            out.add(element.getAsString());
        }
    }

    private static AnimClip.@Nullable Channel channel(@Nullable JsonElement el, float fill) {
        if (el == null || el.isJsonNull()) return null;
        if (el.isJsonArray() || el.isJsonPrimitive()) {
            float[] v = vec(el, fill);
            // A constant value becomes a single key at time 0, so Channel.sample returns it for
            // any time.
            return new AnimClip.Channel(new float[]{0f}, v, v);
        }
        if (!el.isJsonObject()) return null;
        // keyframes, sorted by time
        java.util.SortedMap<Float, float[][]> keys = new TreeMap<>();
        for (var entry : el.getAsJsonObject().entrySet()) {
            float time = parseFloat(entry.getKey(), -1f);
            if (time < 0) continue;
            JsonElement v = entry.getValue();
            float[] post, pre;
            if (v.isJsonObject()) {
                JsonObject o = v.getAsJsonObject();
                // A missing post falls back to pre, and then to the fill value; a missing pre
                // reuses post. So {"pre":[1,2,3]} sets both.
                post = o.has("post") ? vec(o.get("post"), fill)
                        : o.has("pre") ? vec(o.get("pre"), fill) : new float[]{fill, fill, fill};
                pre = o.has("pre") ? vec(o.get("pre"), fill) : post;
            } else {
                post = vec(v, fill);
                pre = post;
            }
            // If two keys parse to the same time, the later one replaces the earlier.
            keys.put(time, new float[][]{pre, post});
        }
        // A keyframe object with no valid time returns null, which can drop the whole bone in
        // parseClip.
        if (keys.isEmpty()) return null;
        int n = keys.size();
        float[] times = new float[n], pre = new float[n * 3], post = new float[n * 3];
        int at = 0;
        for (var entry : keys.entrySet()) {
            times[at] = entry.getKey();
            System.arraycopy(entry.getValue()[0], 0, pre, at * 3, 3);
            System.arraycopy(entry.getValue()[1], 0, post, at * 3, 3);
            at++;
        }
        return new AnimClip.Channel(times, pre, post);
    }

    // number or [x,y,z]
    private static float[] vec(JsonElement el, float fill) {
        // A scalar is spread across all three axes, so 5 becomes [5, 5, 5].
        if (!el.isJsonArray()) {
            float s = num(el, fill);
            return new float[]{s, s, s};
        }
        JsonArray arr = el.getAsJsonArray();
        float[] out = {fill, fill, fill};
        // Short arrays are padded with fill, so [10] with fill 1 gives [10, 1, 1]. Elements past
        // the third are ignored.
        for (int i = 0; i < 3 && i < arr.size(); i++) out[i] = num(arr.get(i), fill);
        return out;
    }

    private static float num(@Nullable JsonElement el, float fallback) {
        if (el == null || !el.isJsonPrimitive()) return fallback;
        var prim = el.getAsJsonPrimitive();
        // Numeric strings such as " 2.5 " are accepted after trimming. A boolean primitive fails
        // to parse and returns the fallback.
        return prim.isNumber() ? el.getAsFloat() : parseFloat(el.getAsString(), fallback);
    }

    private static float parseFloat(String s, float fallback) {
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
