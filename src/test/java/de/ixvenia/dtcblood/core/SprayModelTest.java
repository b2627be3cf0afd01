/*
 * Checks the numbers SprayModel gives for a spray: when a hit counts as heavy, how much is sprayed
 * for the damage, the health, a size factor, a critical hit and a multiplier, how fast and how
 * widely it leaves for each cause, and that scatter returns unit directions. Every random draw is
 * a fixed lambda, so each case gives the same result on every run.
 */
package de.ixvenia.dtcblood.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SprayModelTest {

    @Test
    void heavyAtThirtyPercentOrEightDamage() {
        // Both thresholds are inclusive: 6 is exactly 30% of 20 health, and 8 damage counts as
        // heavy even at 100 health, where it is only 8%.
        assertTrue(SprayModel.heavy(6f, 20f));
        assertFalse(SprayModel.heavy(5.9f, 20f));
        assertTrue(SprayModel.heavy(8f, 100f));
        assertFalse(SprayModel.heavy(7.9f, 100f));
    }

    @Test
    void amountGrowsWithDamageAndScalesWithMultiplierAndCritical() {
        final float base = SprayModel.amount(5f, 20f, 1f, false, 1f);
        // For 5 damage against 20 health, with size and multiplier 1, the expected amount is 0.2 *
        // sqrt(5) + 0.25, about 0.697; the critical case below expects 1.5 times that.
        assertEquals(0.2f * (float) Math.sqrt(5) + 0.25f, base, 1e-5f);
        assertTrue(SprayModel.amount(10f, 20f, 1f, false, 1f) > base);
        assertEquals(2 * base, SprayModel.amount(5f, 20f, 1f, false, 2f), 1e-5f);
        assertEquals(0f, SprayModel.amount(5f, 20f, 1f, false, 0f));
        assertEquals(1.5f * base, SprayModel.amount(5f, 20f, 1f, true, 1f), 1e-5f);
        // The share of health is capped at 1 and the base at 3, before size and multiplier.
        assertEquals(3f * 2.5f, SprayModel.amount(1000f, 20f, 2.5f, false, 1f), 1e-5f);
        // A 0.6 by 1.8 body, the size of a player, gives exactly 1; a 0.1 cube expects 0.4 and a 4
        // by 12 body 2.5.
        assertEquals(1f, SprayModel.volumeFactor(0.6f, 1.8f), 1e-5f);
        assertEquals(0.4f, SprayModel.volumeFactor(0.1f, 0.1f));
        assertEquals(2.5f, SprayModel.volumeFactor(4f, 12f));
    }

    @Test
    void speedAndSpreadFollowTheCause() {
        final float other = SprayModel.speed(SprayModel.CAUSE_OTHER, false, false, 0f);
        final float melee = SprayModel.speed(SprayModel.CAUSE_MELEE, false, false, 0f);
        final float shot = SprayModel.speed(SprayModel.CAUSE_RANGED, false, false, 0f);
        assertTrue(other < melee && melee < shot);
        // With both flags set, the melee speed is multiplied by 1.35 and by 1.2, about 1.62 times
        // in all.
        assertEquals(melee * 1.35f * 1.2f, SprayModel.speed(SprayModel.CAUSE_MELEE, true, true, 0f), 1e-5f);
        // A projectile's own speed counts, up to 4 blocks per tick.
        assertEquals(0.3f, SprayModel.speed(SprayModel.CAUSE_RANGED, false, false, 1f), 1e-5f);
        assertEquals(SprayModel.speed(SprayModel.CAUSE_RANGED, false, false, 4f),
                SprayModel.speed(SprayModel.CAUSE_RANGED, false, false, 40f));
        // Spread runs the other way from speed: ranged is tightest, then melee, then other, and
        // the flag adds a flat 0.15.
        assertTrue(SprayModel.spread(SprayModel.CAUSE_RANGED, false) < SprayModel.spread(SprayModel.CAUSE_MELEE, false));
        assertTrue(SprayModel.spread(SprayModel.CAUSE_MELEE, false) < SprayModel.spread(SprayModel.CAUSE_OTHER, false));
        assertEquals(SprayModel.spread(SprayModel.CAUSE_MELEE, false) + 0.15f, SprayModel.spread(SprayModel.CAUSE_MELEE, true));
    }

    @Test
    void scatterGivesUnitVectorsAndFallsBackToUp() {
        final float[] out = new float[3];
        // With a spread of 0.3 and draws of 0.9, the result is still a unit vector and still leans
        // toward +x.
        SprayModel.scatter(1f, 0f, 0f, 0.3f, () -> 0.9f, out);
        assertEquals(1f, out[0] * out[0] + out[1] * out[1] + out[2] * out[2], 1e-5f);
        assertTrue(out[0] > out[1]);
        // A zero direction cannot be normalised, so the expected result is straight up.
        SprayModel.scatter(0f, 0f, 0f, 0f, () -> 0.5f, out);
        assertArrayEquals(new float[] {0f, 1f, 0f}, out);
    }
}
