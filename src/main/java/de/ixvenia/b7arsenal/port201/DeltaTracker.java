package de.ixvenia.b7arsenal.port201;

/**
 * Port-201 mirror of NeoForge's {@code DeltaTracker}: carries a single partial-tick value, returned
 * by every getter.
 */
public record DeltaTracker(float partialTick) {
    /** A frame with partial tick 1.0. */
    public static final DeltaTracker ONE = new DeltaTracker(1.0F);
    /** A frame with partial tick 0.0. */
    public static final DeltaTracker ZERO = new DeltaTracker(0.0F);

    /**
     * renderLevel is ignored. All three getters return the same value.
     */
    public float getGameTimeDeltaPartialTick(boolean renderLevel) {
        return this.partialTick;
    }

    public float getGameTimeDeltaTicks() {
        return this.partialTick;
    }

    public float getRealtimeDeltaTicks() {
        return this.partialTick;
    }
}
