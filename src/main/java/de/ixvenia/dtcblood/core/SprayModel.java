/*
 * Static rules that turn the figures of a hit into spray settings. heavy and volumeFactor feed
 * amount, speed and spread, and the CAUSE constants pick the speed and spread branches. scatter
 * then turns the axis and spread into one direction per droplet, drawing from Rand. Nothing keeps
 * state, so every call depends only on its arguments.
 */
package de.ixvenia.dtcblood.core;

/**
 * How a hit bleeds: whether it is heavy, how much blood it sheds, and how fast and how wide the
 * spray flies. The server shapes each spray with these rules; the client scatters the droplets.
 */
public final class SprayModel {
    /** No direction known (no attacker, or hurt by itself): a slow burst around the wound. */
    public static final int CAUSE_OTHER = 0;
    /** Struck by an attacker within reach. */
    public static final int CAUSE_MELEE = 1;
    /** A projectile, or an attacker beyond reach (a shot). */
    public static final int CAUSE_RANGED = 2;

    /** Width and height of a player or zombie, the body a volume factor of 1 stands for. */
    private static final float HUMAN_VOLUME = 0.6f * 0.6f * 1.8f;

    private SprayModel() {}

    /** At least 30 % of max health or at least 8 damage in one hit. */
    public static boolean heavy(float damage, float maxHealth) {
        // The share test catches big hits on weak bodies: 6 damage on 20 max health is heavy
        // because 6 ≥ 6.
        return damage >= 8f || damage >= 0.3f * maxHealth;
    }

    /**
     * Body size relative to a human (cube root of the box volume, so a linear scale), kept within
     * 0.4..2.5: a chicken bleeds less than a player, a ravager more, a giant not endlessly more.
     */
    public static float volumeFactor(float bbWidth, float bbHeight) {
        // Example: width 1.2 and height 1.8 give volume 2.592, four times the human 0.648, so the
        // factor is the cube root of 4 ≈ 1.59.
        final float volume = Math.max(0f, bbWidth * bbWidth * bbHeight);
        return Math.max(0.4f, Math.min(2.5f, (float) Math.cbrt(volume / HUMAN_VOLUME)));
    }

    /**
     * Blood volume of a hit, 1 being a solid hit on a human. It grows with the damage (square root,
     * so big hits do not flood) and with the share of max health taken, capped at 3 before body
     * size, a critical hit (x1.5) and the multiplier, which scales it linearly (0 = no blood).
     * Example: 5 damage on 20 max health, human size: 0.2 * sqrt(5) + 0.25 = 0.70.
     */
    public static float amount(float damage, float maxHealth, float volumeFactor, boolean critical,
                               float amountMultiplier) {
        // Damage above max health counts as a share of 1. A max health of 0 or less also counts as
        // 1, which avoids dividing by zero.
        final float share = maxHealth > 0f ? Math.min(1f, damage / maxHealth) : 1f;
        // Negative damage is treated as 0. The cap of 3 is reached only by very large hits, for
        // example 30 damage with share 1 gives 2.10.
        final float base = Math.min(3f, 0.2f * (float) Math.sqrt(Math.max(0f, damage)) + share);
        // Example: the 0.70 of the javadoc on a critical hit with multiplier 2 gives 0.70 × 1.5 ×
        // 2 = 2.1.
        return base * volumeFactor * (critical ? 1.5f : 1f) * amountMultiplier;
    }

    /**
     * Start speed of the droplets in blocks per tick. A projectile's own speed carries over, up to
     * 4 blocks per tick; a shot without a projectile entity flies as fast as a quick one. Heavy
     * hits are 35 % faster, critical hits 20 %.
     */
    public static float speed(int cause, boolean heavy, boolean critical, float projectileSpeed) {
        float speed = switch (cause) {
            case CAUSE_OTHER -> 0.06f;
            case CAUSE_MELEE -> 0.22f;
            // The default covers CAUSE_RANGED and any unknown cause. A projectile speed of 2 gives
            // 0.4. Speeds of 4 or more all give 0.6, and 0 or less gives 0.45.
            default -> projectileSpeed > 0f ? 0.2f + 0.1f * Math.min(4f, projectileSpeed) : 0.45f;
        };
        if (heavy) speed *= 1.35f;
        // Example: a heavy critical melee hit gives 0.22 × 1.35 × 1.2 ≈ 0.356.
        if (critical) speed *= 1.2f;
        return speed;
    }

    /**
     * Cone width of the spray: the sideways scatter per unit of forward flight. A burst without a
     * direction spreads widest, a shot narrowest; heavy hits tear wider.
     */
    public static float spread(int cause, boolean heavy) {
        final float spread = switch (cause) {
            case CAUSE_OTHER -> 1.0f;
            case CAUSE_MELEE -> 0.55f;
            // Unknown causes also get the narrow shot spread.
            default -> 0.3f;
        };
        return heavy ? spread + 0.15f : spread;
    }

    /**
     * One droplet direction: the axis scattered sideways by up to spread, as a unit vector written
     * to out. A zero axis scatters in all directions.
     */
    public static void scatter(float dx, float dy, float dz, float spread, Rand rand, float[] out) {
        // Each axis is pushed independently by up to spread, so the scatter fills a box around the
        // axis before normalising.
        float x = dx + rand.signed() * spread;
        float y = dy + rand.signed() * spread;
        float z = dz + rand.signed() * spread;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // An offset that cancels the axis almost to zero length cannot be normalised, so the
        // droplet goes straight up.
        if (length < 1.0e-4f) {
            x = 0f;
            y = 1f;
            z = 0f;
            length = 1f;
        }
        out[0] = x / length;
        out[1] = y / length;
        out[2] = z / length;
    }
}
