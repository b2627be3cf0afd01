/*
 * Covers DecalBook's bookkeeping: a capacity that recycles the oldest entry, sweeping and clearing
 * by owner, and a nearest-owner search that only a spatial book answers.
 */
package de.ixvenia.dtcblood.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DecalBookTest {

    @Test
    void recyclesTheOldestPastItsCapacity() {
        final DecalBook book = new DecalBook(2, false);
        book.add("a", 0, 0, 0);
        book.add("b", 0, 0, 0);
        // The third add pushes out a, the oldest.
        book.add("c", 0, 0, 0);
        assertFalse(book.holds("a"));
        assertTrue(book.holds("b") && book.holds("c"));
        // Shrinking the capacity evicts at once, again oldest first.
        book.setCapacity(1);
        assertFalse(book.holds("b"));
        book.setCapacity(0);
        assertEquals(0, book.size());
        // With capacity 0 nothing fits, and add reports this by returning false.
        assertFalse(book.add("d", 0, 0, 0));
    }

    @Test
    void sweepsMatchingOwnersAndClears() {
        final DecalBook book = new DecalBook(10, true);
        book.add("gone", 1, 1, 1);
        book.add(42, 1, 1, 1);
        // Only owners the predicate accepts are removed; the Integer 42 stays.
        book.sweep(owner -> "gone".equals(owner));
        assertFalse(book.holds("gone"));
        assertTrue(book.holds(42));
        book.clear();
        assertNull(book.nearest(1, 1, 1, 2, owner -> true));
    }

    @Test
    void aSpatialBookFindsTheNearestMatchWithinTheRadius() {
        final DecalBook book = new DecalBook(10, true);
        book.add("far", 5.5, 64.5, 0.5);
        book.add("near", 1.5, 64.5, 0.5);
        book.add("skipped", 0.5, 64.5, 0.5);
        // near at distance 1 beats far at 5, and skipped, though closest, is filtered out.
        assertSame("near", book.nearest(0.5, 64.5, 0.5, 3, owner -> !"skipped".equals(owner)));
        // A radius of 0.9 falls short of near's distance of 1, so nothing matches.
        assertNull(book.nearest(0.5, 64.5, 0.5, 0.9, owner -> !"skipped".equals(owner)));
        final DecalBook plain = new DecalBook(10, false);
        plain.add("x", 0, 0, 0);
        // Built with spatial lookup off, the book answers nearest with null even for an exact
        // match.
        assertNull(plain.nearest(0, 0, 0, 5, owner -> true));
    }
}
