/*
 * Generates pellet directions from a seed, so any side that knows the shooter's UUID, the shot
 * sequence number, the view angles and the cone computes the same pellets. seed mixes the UUID
 * with the sequence number. direction mixes that seed with the pellet index into two uniform
 * numbers and maps them to an offset angle and a turn around the view axis. base picks the cone by
 * blending hip and aimed spread.
 */
package de.ixvenia.b7arsenal.core.gun;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Deterministic shot spread, shared by the server and every client: the same seed and pellet index
 * give the same direction on each side, so remote clients rebuild the server's pellets from the
 * seed alone. StrictMath keeps the results bit-identical across machines.
 */
public final class ShotSpread {
    private static final long GOLDEN = 0x9E3779B97F4A7C15L;

    private ShotSpread() {}

    /** Seed of one shot, from the shooter and the shot sequence number. */
    public static long seed(UUID player, int seq) {
        // The low half is rotated before the XOR, so a UUID whose two halves are equal does not
        // cancel to a constant; each sequence step moves the input by GOLDEN before mixing.
        return mix(player.getMostSignificantBits() ^ Long.rotateLeft(player.getLeastSignificantBits(), 29)
                ^ (seq * GOLDEN));
    }

    /** Cone for a shot in degrees: the hip spread for the stance, blended toward the aimed spread by {@code aim} (0..1). */
    public static float base(GunStats stats, float aim, boolean prone, boolean sneaking, boolean moving) {
        float base = stats.spread(false, prone, sneaking, moving);
        // Linear blend: hip 4, aimed 1 and aim 0.5 give 2.5; aim 0 gives the hip spread and aim 1
        // the aimed spread.
        return base + (stats.spreadAim - base) * aim;
    }

    /**
     * Writes the unit direction of pellet {@code pellet} into {@code out[0..2]}: the view direction
     * of {@code yaw}/{@code pitch} (entity rotations in degrees), turned away from it by at most
     * {@code spreadDeg}, evenly over the cone's disc.
     */
    public static void direction(float yaw, float pitch, float spreadDeg, long seed, int pellet, double[] out) {
        // Pellet + 1 keeps pellet 0 off the bare shot seed; mixing r again gives v a second,
        // different number.
        long r = mix(seed + (pellet + 1L) * GOLDEN);
        double u = unit(r), v = unit(mix(r));
        // sqrt keeps the hits even over the disc instead of bunching at the centre.
        double off = StrictMath.toRadians(Math.max(0f, spreadDeg)) * StrictMath.sqrt(u);
        double around = 2.0 * Math.PI * v;
        double y = StrictMath.toRadians(yaw), p = StrictMath.toRadians(pitch);
        double sy = StrictMath.sin(y), cy = StrictMath.cos(y), sp = StrictMath.sin(p), cp = StrictMath.cos(p);
        // forward (-sy*cp, -sp, cy*cp), right (cy, 0, sy) and up (-sy*sp, cp, cy*sp) are orthonormal.
        double f = StrictMath.cos(off), s = StrictMath.sin(off);
        double ra = s * StrictMath.cos(around), ua = s * StrictMath.sin(around);
        // Forward is weighted by cos(off) and the right and up axes by the disc point; since the
        // axes are orthonormal, the result stays a unit vector.
        out[0] = -sy * cp * f + cy * ra - sy * sp * ua;
        out[1] = -sp * f + cp * ua;
        out[2] = cy * cp * f + sy * ra + cy * sp * ua;
    }

    /** {@link #direction} as a vector. */
    public static Vec3 pellet(float yaw, float pitch, float spreadDeg, long seed, int index) {
        // Allocates a fresh array on each call; a loop over many pellets can call direction with
        // one reused array instead.
        double[] d = new double[3];
        direction(yaw, pitch, spreadDeg, seed, index, d);
        return new Vec3(d[0], d[1], d[2]);
    }

    /** SplitMix64 finaliser: spreads every input bit over the result. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Top 53 bits as a double in [0, 1). */
    private static double unit(long bits) {
        // Shifting by 11 leaves 53 bits, a double's full mantissa, so the product is exact and
        // below 1.
        return (bits >>> 11) * 0x1.0p-53;
    }
}
