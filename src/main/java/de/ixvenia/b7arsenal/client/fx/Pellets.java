package de.ixvenia.b7arsenal.client.fx;

import de.ixvenia.b7arsenal.core.gun.ShotSpread;

import org.joml.Vector3f;

/** Deterministic shotgun pellet directions, computed by {@link ShotSpread}. */
public final class Pellets {
    private Pellets() {}

    /**
     * Callers must not overlap, because each call overwrites TMP before copying it out.
     */
    private static final double[] TMP = new double[3]; // shared scratch buffer, not thread-safe

    /** Writes the direction of pellet {@code i} into {@code out}. */
    public static Vector3f dir(float yaw, float pitch, float spread, long seed, int i, Vector3f out) {
        // The same seed and index always give the same pellet direction.
        ShotSpread.direction(yaw, pitch, spread, seed, i, TMP);
        return out.set((float) TMP[0], (float) TMP[1], (float) TMP[2]);
    }
}
