/*
 * Keeps a bounded set of live effect owners in age order, so the newest N survive and owners can
 * tell when they have been dropped. add files an owner, trims past the capacity, and with the
 * spatial index also lists it under its block cell. holds is what owners poll each tick. sweep and
 * clear remove entries, and nearest searches the cells around a point. Every removal path goes
 * through unfile, so the two maps always list the same owners.
 */
package de.ixvenia.dtcblood.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A capped register of live effects (droplets, splats, mists), oldest first. Past the capacity
 * the oldest entry is recycled: it leaves the book, and its owner, which checks {@link #holds}
 * each tick, removes itself. A spatial book also files entries by block cell so effects can be
 * found by position (footprints look for pools this way).
 */
public final class DecalBook {
    /** Owner -> block cell. Insertion order is age order, so the first entry is always the oldest. */
    private final LinkedHashMap<Object, Long> entries = new LinkedHashMap<>();
    /** Block cell -> owners in it; null for a book without the spatial index. */
    private final Map<Long, List<Object>> cells;
    /**
     * Never negative. Both the constructor and setCapacity clamp it at 0.
     */
    private int capacity;

    public DecalBook(int capacity, boolean spatial) {
        this.capacity = Math.max(0, capacity);
        this.cells = spatial ? new HashMap<>() : null;
    }

    /**
     * Adds owner at the given position as the newest entry and recycles the oldest past the
     * capacity. At capacity 0 nothing is added and the result is false.
     */
    public boolean add(Object owner, double x, double y, double z) {
        if (capacity == 0) return false;
        // Putting a key that is already in a LinkedHashMap keeps its old place. Removing it first
        // makes a re-added owner the newest and refiles it in its new cell.
        remove(owner);
        // floor, not a cast, so negative coordinates land in the right block: -0.5 goes to -1, not
        // 0.
        final long cell = cell((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        entries.put(owner, cell);
        if (cells != null) cells.computeIfAbsent(cell, k -> new ArrayList<>(2)).add(owner);
        // Trimming runs after the insert. With capacity at least 1 the new owner is never the one
        // recycled.
        trim();
        return true;
    }

    /** False once the owner was recycled, swept or cleared. */
    public boolean holds(Object owner) {
        return entries.containsKey(owner);
    }

    public int size() {
        return entries.size();
    }

    /** A smaller capacity recycles the oldest entries at once. Negative counts as 0. */
    public void setCapacity(int capacity) {
        this.capacity = Math.max(0, capacity);
        trim();
    }

    public void clear() {
        entries.clear();
        if (cells != null) cells.clear();
    }

    /** Drops every entry whose owner matches. */
    public void sweep(Predicate<Object> gone) {
        // Removal goes through the iterator so the entry set can change while it is walked.
        final Iterator<Map.Entry<Object, Long>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Object, Long> entry = it.next();
            if (gone.test(entry.getKey())) {
                it.remove();
                unfile(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The nearest matching owner filed within radius blocks (cell centres are compared, so the
     * result is block-accurate). Only a spatial book files positions; any other finds nothing.
     */
    public Object nearest(double x, double y, double z, double radius, Predicate<Object> filter) {
        if (cells == null) return null;
        Object best = null;
        double bestSq = radius * radius;
        // Radius 1.5 gives r = 2, a scan of 5 × 5 × 5 cells. Corner cells past the radius fail the
        // distance test below.
        final int r = (int) Math.ceil(radius);
        final int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
        for (int cx = bx - r; cx <= bx + r; cx++) {
            for (int cy = by - r; cy <= by + r; cy++) {
                for (int cz = bz - r; cz <= bz + r; cz++) {
                    final List<Object> owners = cells.get(cell(cx, cy, cz));
                    if (owners == null) continue;
                    final double ddx = cx + 0.5 - x, ddy = cy + 0.5 - y, ddz = cz + 0.5 - z;
                    final double sq = ddx * ddx + ddy * ddy + ddz * ddz;
                    // A cell farther than the best so far is skipped. Ties are skipped too, so of
                    // equally near cells the first one scanned wins.
                    if (sq > bestSq) continue;
                    for (Object owner : owners) {
                        if (filter.test(owner)) {
                            best = owner;
                            bestSq = sq;
                            // All owners in a cell share its centre distance, so the first match
                            // in the list settles that cell.
                            break;
                        }
                    }
                }
            }
        }
        return best;
    }

    private void remove(Object owner) {
        final Long cell = entries.remove(owner);
        if (cell != null) unfile(owner, cell);
    }

    private void trim() {
        while (entries.size() > capacity) {
            // The first key of a LinkedHashMap in insertion order is the oldest entry.
            remove(entries.keySet().iterator().next());
        }
    }

    private void unfile(Object owner, long cell) {
        if (cells == null) return;
        final List<Object> owners = cells.get(cell);
        if (owners == null) return;
        owners.remove(owner);
        // Empty lists are removed so the map does not fill with dead cells and nearest skips them
        // straight away.
        if (owners.isEmpty()) cells.remove(cell);
    }

    /** Packs a block cell like a block position: 26 bits x, 26 bits z, 12 bits y. */
    private static long cell(int x, int y, int z) {
        // Masking wraps the coordinates. x and z are unique only within a span of 2^26 blocks and
        // y within 4096, and negative values become their two's-complement bits.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }
}
