package de.ixvenia.b7arsenal.port201;

/**
 * A function that decodes a {@code T} from an input {@code I}. Mirrors vanilla's {@code StreamDecoder}.
 */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    /**
     * Reads only the bytes the matching encoder wrote, so several codecs can run back to back on
     * one buffer.
     */
    T decode(I input);
}
