/*
 * Converts between packed ARGB ints and the "#..." text used in the config, and blends two colours
 * channel by channel. parse trusts only what isValid accepts, so parseUnsignedInt always sees
 * exactly 6 or 8 hex digits.
 */
package de.ixvenia.dtcblood.core;

/** Packed ARGB colours and their config text form "#RRGGBB" or "#AARRGGBB". */
public final class ColorUtil {

    private ColorUtil() {}

    /** "#RRGGBB" for an opaque colour, otherwise "#AARRGGBB"; hex digits are upper case. */
    public static String format(int argb) {
        // For example 0xFF3B1E0E gives "#3B1E0E", while any alpha below 0xFF keeps all 8 digits.
        return (argb >>> 24) == 0xFF ? String.format("#%06X", argb & 0xFFFFFF) : String.format("#%08X", argb);
    }

    /**
     * True for a String of '#' and 6 or 8 hex digits. Takes Object because the config validates
     * with it as a Predicate&lt;Object&gt;; anything that is not a String is invalid.
     */
    public static boolean isValid(Object value) {
        if (!(value instanceof String text) || (text.length() != 7 && text.length() != 9) || text.charAt(0) != '#') {
            return false;
        }
        // Only ASCII hex digits: Character.digit would also accept other scripts' digits.
        for (int i = 1; i < text.length(); i++) {
            if ("0123456789abcdefABCDEF".indexOf(text.charAt(i)) < 0) return false;
        }
        return true;
    }

    /** Packed ARGB; "#RRGGBB" is fully opaque. Text that isValid rejects gives fallback. */
    public static int parse(String text, int fallback) {
        if (!isValid(text)) return fallback;
        // Parsing as unsigned lets 8 digits with a high alpha byte, such as "#FF000000", fit into
        // an int.
        final int value = Integer.parseUnsignedInt(text.substring(1), 16);
        // A 7-character text has no alpha digits, so full alpha is added on top.
        return text.length() == 7 ? 0xFF000000 | value : value;
    }

    /** Blends every channel, alpha included, from a (t = 0) to b (t = 1); t is clamped to 0..1. */
    public static int mix(int a, int b, float t) {
        final float k = Math.max(0f, Math.min(1f, t));
        int result = 0;
        // The four passes handle blue, green, red and alpha in turn. Each rounded result lies
        // between its two inputs, so it fits in 8 bits and the shifted bytes never overlap.
        // Example: a channel going from 200 to 100 at t = 0.25 gives 175.
        for (int shift = 0; shift < 32; shift += 8) {
            final int ca = (a >>> shift) & 0xFF;
            final int cb = (b >>> shift) & 0xFF;
            result |= Math.round(ca + (cb - ca) * k) << shift;
        }
        return result;
    }
}
