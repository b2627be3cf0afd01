package de.ixvenia.b7arsenal.client.anim;

import de.ixvenia.b7arsenal.client.model.GeoModel;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A compiled animation clip: one keyframe track per animated bone, referenced by index (name
 * lookup once per model). Sampling is a binary search over the keys of each channel.
 *
 * <p>Rotations are per-axis euler values.
 */
public final class AnimClip {
    public final String name;
    public final float length;
    public final boolean loop;
    /** Animated bones, parallel to {@link #rot}/{@link #pos}/{@link #scl}. */
    public final String[] bones;
    /**
     * Entries are null where a bone lacks that channel; sampling skips them and leaves those
     * target values unchanged.
     */
    public final Channel[] rot;
    public final Channel[] pos;
    public final Channel[] scl;

    /**
     * Sound effect cues as (time, effect name); times ascending.
     */
    public final float[] cueTimes;
    /**
     * Parallel to cueTimes; several effects can share one time.
     */
    public final String[] cueEffects;

    /**
     * Per-model bone index maps, built lazily. Identity-keyed; writes are synchronized.
     */
    private final Map<GeoModel, int[]> maps = new IdentityHashMap<>();

    AnimClip(String name, float length, boolean loop, String[] bones,
             Channel[] rot, Channel[] pos, Channel[] scl,
             float[] cueTimes, String[] cueEffects) {
        this.name = name;
        this.length = length;
        this.loop = loop;
        this.bones = bones;
        this.rot = rot;
        this.pos = pos;
        this.scl = scl;
        this.cueTimes = cueTimes;
        this.cueEffects = cueEffects;
    }

    /** bone index within the model (-1 where the model lacks the bone), parallel to {@link #bones}. */
    public int[] map(GeoModel model) {
        int[] map = maps.get(model);
        if (map == null) {
            // -1 entries are kept so the map stays index-parallel to bones.
            map = new int[bones.length];
            for (int i = 0; i < bones.length; i++) map[i] = model.bone(bones[i]);
            synchronized (maps) {
                maps.put(model, map);
            }
        }
        return map;
    }

    /** Whether this clip animates the given bone. */
    public boolean animates(GeoModel model, int boneIndex) {
        for (int i : map(model)) if (i == boneIndex) return true;
        return false;
    }

    /**
     * Samples the clip into the rot, pos and scl arrays. {@code touched} may be null.
     */
    public void sample(GeoModel model, float time, float[] rot, float[] pos, float[] scl, boolean[] touched) {
        int[] map = map(model);
        for (int i = 0; i < map.length; i++) {
            int bone = map[i];
            // Bones the model lacks are skipped, so one clip can drive models that have only some
            // of its bones.
            if (bone < 0) continue;
            // Each bone owns three consecutive floats, so bone 4 writes indices 12 to 14.
            if (this.rot[i] != null) this.rot[i].sample(time, rot, bone * 3);
            if (this.pos[i] != null) this.pos[i].sample(time, pos, bone * 3);
            if (this.scl[i] != null) this.scl[i].sample(time, scl, bone * 3);
            if (touched != null) touched[bone] = true;
        }
    }

    /**
     * Adds this clip's rotation and position channels onto the arrays and multiplies its scale
     * channel in. {@code tmp} is any 3-float scratch buffer.
     */
    public void sampleAdd(GeoModel model, float time, float[] rot, float[] pos, float[] scl, float[] tmp) {
        int[] map = map(model);
        for (int i = 0; i < map.length; i++) {
            int bone = map[i];
            if (bone < 0) continue;
            int at = bone * 3;
            if (this.rot[i] != null) {
                // tmp is overwritten by each channel; the caller gets nothing meaningful back in
                // it.
                this.rot[i].sample(time, tmp, 0);
                rot[at] += tmp[0];
                rot[at + 1] += tmp[1];
                rot[at + 2] += tmp[2];
            }
            if (this.pos[i] != null) {
                this.pos[i].sample(time, tmp, 0);
                pos[at] += tmp[0];
                pos[at + 1] += tmp[1];
                pos[at + 2] += tmp[2];
            }
            if (this.scl[i] != null) {
                this.scl[i].sample(time, tmp, 0);
                // Scale multiplies, so a key of 1 leaves the base unchanged, as 0 does for the
                // additive channels.
                scl[at] *= tmp[0];
                scl[at + 1] *= tmp[1];
                scl[at + 2] *= tmp[2];
            }
        }
    }

    /** One channel: keyframe times with pre/post values for step transitions. */
    public record Channel(float[] times, float[] pre, float[] post) {
        /**
         * times ascend; pre and post hold three floats per key. Before the first key the first
         * post holds, after the last the last pre holds. Between keys lo and hi it lerps from post
         * of lo to pre of hi, so differing pre and post values make a jump.
         */
        void sample(float time, float[] out, int off) {
            int n = times.length;
            if (n == 0) return;
            if (time <= times[0] || n == 1) {
                out[off] = post[0];
                out[off + 1] = post[1];
                out[off + 2] = post[2];
                return;
            }
            if (time >= times[n - 1]) {
                int i = (n - 1) * 3;
                out[off] = pre[i];
                out[off + 1] = pre[i + 1];
                out[off + 2] = pre[i + 2];
                return;
            }
            int lo = 0, hi = n - 1;
            while (hi - lo > 1) {
                // Keeps times[lo] <= time < times[hi]; the unsigned shift cannot overflow.
                int mid = (lo + hi) >>> 1;
                if (times[mid] <= time) lo = mid;
                else hi = mid;
            }
            float span = times[hi] - times[lo];
            // The floor on span prevents division by zero. Keys at 1.0 and 2.0 with time 1.25 give
            // t 0.25.
            float t = (time - times[lo]) / Math.max(1e-6f, span);
            int a = lo * 3, b = hi * 3;
            out[off] = post[a] + (pre[b] - post[a]) * t;
            out[off + 1] = post[a + 1] + (pre[b + 1] - post[a + 1]) * t;
            out[off + 2] = post[a + 2] + (pre[b + 2] - post[a + 2]) * t;
        }
    }
}
