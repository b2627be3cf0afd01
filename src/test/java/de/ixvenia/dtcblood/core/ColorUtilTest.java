/*
 * Pins ColorUtil's colour handling: hash-prefixed hex strings for ARGB ints, validation, parsing
 * with a fallback, and per-channel mixing.
 */
package de.ixvenia.dtcblood.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColorUtilTest {

    @Test
    void formatsOpaqueShortAndTranslucentLongAndParsesBack() {
        // Opaque colours drop the FF alpha and print six digits; any other alpha prints eight.
        assertEquals("#8A0303", ColorUtil.format(0xFF8A0303));
        assertEquals("#808A0303", ColorUtil.format(0x808A0303));
        assertEquals(0xFF8A0303, ColorUtil.parse("#8a0303", 0));
        assertEquals(0x808A0303, ColorUtil.parse("#808A0303", 0));
        // An all-zero colour comes back as 0 and is not replaced by the fallback 1.
        assertEquals(0x00000000, ColorUtil.parse("#00000000", 1));
    }

    @Test
    void rejectsEverythingButHashAndSixOrEightAsciiHexDigits() {
        // Null, a non-string, no hash, five or seven digits, non-hex letters, a leading space and
        // non-ASCII digits are all refused.
        for (Object bad : new Object[] {null, 0xFF0000, "FF0000", "#FF000", "#FF00000", "#GG0000", " #FF0000",
                "#\uFF11\uFF11\uFF11\uFF11\uFF11\uFF11"}) {
            assertFalse(ColorUtil.isValid(bad), String.valueOf(bad));
            // parse takes only strings, so the Integer case is checked with isValid alone; every
            // other case must fall back to 7.
            if (bad == null || bad instanceof String) assertEquals(7, ColorUtil.parse((String) bad, 7));
        }
        assertTrue(ColorUtil.isValid("#aBcDeF"));
    }

    @Test
    void mixesEveryChannelAndClamps() {
        // The weight is clamped to 0..1, so -1 returns the first colour and 2 the second.
        assertEquals(0xFF000000, ColorUtil.mix(0xFF000000, 0xFFFFFFFF, -1f));
        assertEquals(0xFFFFFFFF, ColorUtil.mix(0xFF000000, 0xFFFFFFFF, 2f));
        // Worked: each channel moves halfway, so 0xFF × 0.5 = 127.5 rounds to 0x80, 0x80 gives
        // 0x40 and 0x40 gives 0x20.
        assertEquals(0x80804020, ColorUtil.mix(0x00000000, 0xFFFF8040, 0.5f));
    }
}
