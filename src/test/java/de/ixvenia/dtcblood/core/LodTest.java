/*
 * Checks Lod's helpers: distanceFactor is 1 at the near distance, 0.35 at or beyond the far one
 * and linear between, and count rounds a fractional mean with a supplied draw, so 2.3 becomes 3
 * only for draws below 0.3, while NaN or negative means give 0.
 */
package de.ixvenia.dtcblood.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LodTest {

    @Test
    void distanceFactorFallsFromNearToThirtyFivePercentAtFar() {
        assertEquals(1f, Lod.distanceFactor(12, 12, 40));
        // 26 lies halfway from 12 to 40, so the factor is 1 - 0.5 * 0.65 = 0.675.
        assertEquals(0.675f, Lod.distanceFactor(26, 12, 40), 1e-5f);
        assertEquals(0.35f, Lod.distanceFactor(100, 12, 40));
        // lodFar below lodNear: a step at lodNear.
        assertEquals(1f, Lod.distanceFactor(10, 20, 5));
        assertEquals(0.35f, Lod.distanceFactor(21, 20, 5));
        assertEquals(0.2f, Lod.localAdmissionFactor(2));
    }

    @Test
    void countRoundsAtRandomKeepingTheMean() {
        assertEquals(3, Lod.count(2.3f, () -> 0.29f));
        assertEquals(2, Lod.count(2.3f, () -> 0.31f));
        assertEquals(0, Lod.count(Float.NaN, () -> 0f));
        assertEquals(0, Lod.count(-1f, () -> 0f));
    }
}
