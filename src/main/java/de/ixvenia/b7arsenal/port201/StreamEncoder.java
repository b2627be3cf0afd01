package de.ixvenia.b7arsenal.port201;

/**
 * A function that encodes {@code T} into {@code O}. Mirrors vanilla's {@code StreamEncoder}.
 */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    /**
     * Must write exactly what the matching decoder reads back, in the same order.
     */
    void encode(O output, T value);
}
