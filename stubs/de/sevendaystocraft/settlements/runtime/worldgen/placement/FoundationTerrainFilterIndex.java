// Stand-in for b7_settlements' FoundationTerrainFilterIndex (plain, only what b7_wild calls).
package de.sevendaystocraft.settlements.runtime.worldgen.placement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** One terrain probe per generator state; placements ask it whether a filter supports a spot. */
public final class FoundationTerrainFilterIndex {

    @FunctionalInterface
    public interface Probe {
        boolean test(FoundationTerrainFilter filter, int x, int z, Rotation rotation);
    }

    private static final Map<ChunkGeneratorStructureState, Probe> PROBES = new ConcurrentHashMap<>();

    private FoundationTerrainFilterIndex() {}

    /** False when the state already has a probe, which is then kept. */
    public static boolean attach(ChunkGeneratorStructureState state, Probe probe) {
        return PROBES.putIfAbsent(state, probe) == null;
    }

    /** True when a probe was removed. */
    public static boolean clear(ChunkGeneratorStructureState state) {
        return PROBES.remove(state) != null;
    }

    /** The placement's question; without a probe no spot is supported. */
    public static boolean supports(ChunkGeneratorStructureState state, FoundationTerrainFilter filter,
                                   int x, int z, Rotation rotation) {
        Probe probe = PROBES.get(state);
        return probe != null && probe.test(filter, x, z, rotation);
    }
}
