package de.ixvenia.b7arsenal.client.camera;

import java.util.function.ToDoubleFunction;

/**
 * Recoil curve sampling: builds time/value keys from a gun's recoil definition and evaluates them as a
 * monotone cubic Hermite curve.
 */
public final class RecoilCurve {
    private RecoilCurve() {
    }

    /** Monotone tangents (Fritsch–Carlson) for the keys {@code pt}/{@code pv}. */
    public static float[] tangents(float[] pt, float[] pv) {
        int n = pt.length;
        float[] m = new float[n];
        if (n < 2) return m;
        float[] d = new float[n - 1];
        for (int i = 0; i < n - 1; i++) {
            float dt = pt[i + 1] - pt[i];
            // A near-zero span gets slope 0, which avoids dividing by it.
            d[i] = dt > 1e-4f ? (pv[i + 1] - pv[i]) / dt : 0f;
        }
        m[0] = d[0];
        m[n - 1] = d[n - 2];
        for (int i = 1; i < n - 1; i++) {
            // Where the slope changes sign or is zero, the tangent is flat, so the curve does not
            // overshoot past an extreme key.
            m[i] = d[i - 1] * d[i] <= 0f ? 0f : (d[i - 1] + d[i]) * 0.5f;
        }
        for (int i = 0; i < n - 1; i++) {
            // On a flat segment both end tangents are zeroed, so the curve stays level between
            // equal keys.
            if (Math.abs(d[i]) < 1e-7f) {
                m[i] = m[i + 1] = 0f;
                continue;
            }
            float a1 = m[i] / d[i], b1 = m[i + 1] / d[i], s = a1 * a1 + b1 * b1;
            // Tangents outside the radius-3 circle are scaled back onto it, which keeps each
            // segment monotone.
            if (s > 9f) {
                float t = 3f / (float) Math.sqrt(s);
                m[i] = t * a1 * d[i];
                m[i + 1] = t * b1 * d[i];
            }
        }
        return m;
    }

    /** Cubic Hermite value of the keys at time {@code now}, held at the first and last key outside them. */
    public static float eval(float[] pt, float[] pv, float[] pm, float now) {
        int n = pt.length;
        if (n == 0 || now <= pt[0]) return n == 0 ? 0f : pv[0];
        if (now >= pt[n - 1]) return pv[n - 1];
        int i = 0;
        while (i < n - 2 && now > pt[i + 1]) i++;
        float span = pt[i + 1] - pt[i];
        // A segment with near-zero span jumps straight to its end value.
        if (span <= 1e-4f) return pv[i + 1];
        float u = (now - pt[i]) / span, u2 = u * u, u3 = u2 * u;
        // Tangents are per millisecond, so they are multiplied by span to fit the unit parameter
        // u.
        return (2f * u3 - 3f * u2 + 1f) * pv[i] + (u3 - 2f * u2 + u) * span * pm[i]
                + (-2f * u3 + 3f * u2) * pv[i + 1] + (u3 - u2) * span * pm[i + 1];
    }

    /**
     * Key arrays {@code {times, values}} with a leading zero key at t=0; each entry's time is its first
     * element in seconds, converted to ms and shifted by 30ms, and its value is {@code value.applyAsDouble}
     * times {@code scale}.
     */
    public static float[][] keys(float[][] dist, float scale, ToDoubleFunction<float[]> value) {
        float[] pt = new float[dist.length + 1];
        float[] pv = new float[dist.length + 1];
        for (int i = 0; i < dist.length; i++) {
            // Example: an entry at 0.05 s becomes 80 ms. Index 0 keeps time 0 and value 0.
            pt[i + 1] = 30f + dist[i][0] * 1000f;
            pv[i + 1] = (float) value.applyAsDouble(dist[i]) * scale;
        }
        return new float[][]{pt, pv};
    }

    public static float last(float[] pt) {
        // An empty curve ends at 0 ms.
        return pt.length == 0 ? 0f : pt[pt.length - 1];
    }
}
