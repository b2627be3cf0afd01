// Stand-in for Minecraft's net.minecraft.util.Mth (plain, only what the mods call).
package net.minecraft.util;

/** Small math helpers. */
public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {}

    /**
     * Exact Math.sin here, while Minecraft's Mth.sin reads a lookup table, so results can differ
     * slightly.
     */
    public static float sin(float radians) { return (float) Math.sin(radians); }
    public static float cos(float radians) { return (float) Math.cos(radians); }

    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
}
