package de.ixvenia.b7arsenal.port201;

/**
 * An encoder declared on the value itself. Mirrors vanilla's {@code StreamMemberEncoder} parameter order
 * {@code (value, output)} (note: NOT {@code (output, value)}).
 */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    /**
     * Because the value comes first, an instance method write(O) on T fits this interface as a
     * method reference.
     */
    void encode(T member, O output);
}
