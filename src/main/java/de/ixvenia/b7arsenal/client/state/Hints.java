package de.ixvenia.b7arsenal.client.state;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/** One slot for a transient hint text. Newest message wins. Pure state. */
public final class Hints {

    private Hints() {}

    private static @Nullable Component text;
    /**
     * Opaque white ARGB until the first show.
     */
    private static int color = 0xFFFFFFFF;
    private static long until;

    /**
     * Newest message wins, except that re-showing the same text only pushes its deadline once it
     * would expire within duration/2; repeats otherwise keep the original deadline.
     */
    public static void show(Component text, int color, long durationMs) {
        // Example with 1600 ms: repeating the same text 500 ms after showing it keeps the
        // deadline. After 800 ms or more, the repeat resets it to now + 1600.
        if (Hints.text == null || !Hints.text.equals(text)
                || Util.getMillis() >= until - durationMs / 2) {
            Hints.text = text;
            Hints.color = color;
            until = Util.getMillis() + durationMs;
        }
    }

    public static void warn(Component text) {
        show(text, 0xFFFF8C5A, 1600L);
    }

    public static void info(Component text) {
        show(text, 0xFFE8E2D0, 1400L);
    }

    public static @Nullable Component text() {
        // Expired text stays stored and is still compared in show; it just reads as null here.
        return Util.getMillis() < until ? text : null;
    }

    /** Fade over the last 300ms. */
    public static float alpha() {
        long left = until - Util.getMillis();
        // Example: 150 ms left gives 0.5. Anything over 300 ms stays fully opaque.
        return left <= 0 ? 0f : Math.min(1f, left / 300f);
    }

    public static int color() {
        return color;
    }

    /** Drops the current hint. */
    public static void clear() {
        text = null;
        // Zeroing the deadline makes both text() and alpha() read empty immediately.
        until = 0;
    }
}
