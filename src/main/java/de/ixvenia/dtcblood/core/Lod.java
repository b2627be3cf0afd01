/*
 * Pure functions that scale how many effects are spawned. Callers combine the admission and
 * distance factors with a base count, then turn the fractional result into a whole number with
 * count.
 */
package de.ixvenia.dtcblood.core;

/** Level of detail: how much of an effect is spawned for distance and particle setting. */
public final class Lod {
    /** Share of the count left at lodFar and beyond. */
    public static final float FAR_SHARE = 0.35f;

    private Lod() {}

    /**
     * Share of locally spawned effects admitted under the vanilla particle setting (0 All,
     * 1 Decreased, 2 Minimal). Particles the server sends are filtered by the game itself; effects
     * the client spawns on its own are scaled here. Unknown ids count as All.
     */
    public static float localAdmissionFactor(int particleStatus) {
        return switch (particleStatus) {
            // Decreased keeps half of the local effects and Minimal a fifth.
            case 1 -> 0.5f;
            case 2 -> 0.2f;
            default -> 1f;
        };
    }

    /**
     * Full count up to near, falling linearly to 35 % at far and staying there beyond. The two
     * limits are configured separately, so far may not exceed near: the factor then drops at near.
     */
    public static float distanceFactor(double distance, int near, int far) {
        // Example: near 16, far 48, distance 32 gives 1 - 0.65 × 16 / 32 = 0.675.
        if (distance <= near) return 1f;
        // far ≤ near is checked before the division below, so it can never divide by zero.
        if (far <= near || distance >= far) return FAR_SHARE;
        return (float) (1.0 - (1.0 - FAR_SHARE) * (distance - near) / (far - near));
    }

    /**
     * Rounds an expected count up or down at random so the mean stays right: 2.3 gives 3 in 30 % of
     * calls, otherwise 2. Zero, negative and NaN give 0.
     */
    public static int count(float expected, Rand rand) {
        // Written as !(expected > 0) so NaN, for which every comparison is false, also returns 0.
        if (!(expected > 0f)) return 0;
        // expected is positive here, so the cast equals the floor. expected - whole is the chance
        // of rounding up.
        final int whole = (int) expected;
        return rand.nextFloat() < expected - whole ? whole + 1 : whole;
    }
}
