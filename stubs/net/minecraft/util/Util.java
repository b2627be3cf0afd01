// Stand-in for Minecraft's net.minecraft.util.Util (plain, only what the mods call).
package net.minecraft.util;

/**
 * The game clock. Here it is the stand-in's simulated clock: it starts at the real time and the host
 * advances it by 50 ms with every server tick, so timed actions finish after the same number of ticks
 * on every machine.
 */
public final class Util {
    private static long millis = System.currentTimeMillis();

    private Util() {}

    public static long getMillis() { return millis; }

    /** The same clock in nanoseconds (frame timing). */
    public static long getNanos() { return millis * 1_000_000L; }

    /** Host only: moves the clock forward. */
    public static void advance(long ms) { millis += ms; }
}
