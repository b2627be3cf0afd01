package de.ixvenia.b7arsenal.client.state;

/**
 * Pure fire-loop timing + crosshair geometry, no engine types. The trigger loop spaces shots by
 * {@link #nextShot}; {@link #crosshairGap} projects the spread cone onto the FOV, so a narrower
 * field of view shows the same spread as a wider gap.
 */
public final class FireTiming {

    /** How far behind now the last shot may lie and still anchor the next one. */
    public static final long CATCH_UP_MS = 60L;

    private FireTiming() {}

    /**
     * The first time at/after which the next shot may fire. While the last shot is less than
     * {@value #CATCH_UP_MS} ms behind {@code now}, the schedule stays anchored to it so late frames
     * keep the carried time; after a longer pause it snaps back to "now".
     */
    public static long nextShot(long now, long lastShot, float intervalMs) {
        // Example with a 100 ms interval: last shot at 1000 and now 1040 gives an anchor of 1000,
        // so the next shot is at 1100. If now is 1100 instead, the anchor is 1100 and the next
        // shot is at 1200.
        long anchor = now - lastShot < CATCH_UP_MS ? lastShot : now;
        // The interval is floored at 1 ms so the next shot is always after the anchor. The cast
        // drops any fraction.
        return anchor + (long) Math.max(1f, intervalMs);
    }

    /**
     * interval / lerp(from, to, heat) with heat clamped to 0..1. A near-zero divisor leaves the
     * interval unchanged.
     */
    public static float heatInterval(float interval, float from, float to, float heat) {
        // Example: from 1, to 2 and heat 0.5 give m = 1.5, so a 100 ms interval becomes about
        // 66.7 ms.
        float m = from + (to - from) * Math.max(0f, Math.min(1f, heat));
        return m > 0.05f ? interval / m : interval;
    }

    /**
     * Arc spread in degrees -> gap in crosshair pixels, projected onto the FOV across
     * {@code screenPx} pixels. Clamped to 2..90, plus one.
     */
    public static int crosshairGap(float spreadDegrees, float fovDegrees, int screenPx) {
        // The FOV is floored at 10 degrees to keep the half-angle tangent away from zero.
        float fov = Math.max(10f, fovDegrees);
        double angular = Math.tan(Math.toRadians(spreadDegrees))
                / Math.tan(Math.toRadians(fov * 0.5));
        // Example: 3 degrees of spread, a 70 degree FOV and 1000 px give about 0.0524 / 0.700 *
        // 500 = 37.4. That rounds to 37 and is returned as 38.
        long px = Math.max(2, Math.min(90, Math.round(angular * (screenPx * 0.5))));
        return (int) px + 1;
    }
}
