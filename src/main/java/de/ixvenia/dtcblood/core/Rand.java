/*
 * A minimal random source. Only nextFloat has to be supplied, and signed is built from it.
 */
package de.ixvenia.dtcblood.core;

/**
 * The random source core code draws from, so it needs no game classes; the client adapts its
 * RandomSource to it.
 */
@FunctionalInterface
public interface Rand {

    /** Uniform in [0, 1). */
    float nextFloat();

    /** Uniform in [-1, 1). */
    default float signed() {
        // Stretches [0, 1) to [-1, 1). 0 maps to -1 and 0.75 to 0.5.
        return nextFloat() * 2f - 1f;
    }
}
