package de.ixvenia.b7wild;

import static de.ixvenia.b7wild.B7Wild.LOG;
import static de.ixvenia.b7wild.B7Wild.MOD_ID;

import net.neoforged.fml.ModList;
import de.sevendaystocraft.settlements.runtime.worldgen.placement.CityAwareRandomSpreadStructurePlacement;
import de.sevendaystocraft.settlements.runtime.worldgen.placement.FoundationTerrainFilter;
import de.sevendaystocraft.settlements.runtime.worldgen.placement.FoundationTerrainFilterIndex;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructurePlacement;

/**
 * Builds and installs the column sampler for the terrain filters of
 * b7_wild's structure sets.
 *
 * <p>This class only answers the filters' column questions from the
 * generator: surface and ocean-floor heights from the generator's
 * heightmaps, and per-height solidity from the generator's base column.
 * The sampler is registered in b7_settlements' terrain filter index for
 * the level's generator state and removed again by {@link #release}.
 */
final class WildProbe {

    private WildProbe() {}

    /** Clears the terrain-filter index for {@code level}'s generator state;
     *  {@link #attach} is the creator. */
    static void release(ServerLevel level) {
        // b7_settlements classes are only touched when that mod is loaded.
        if (!ModList.get().isLoaded("b7_settlements")) return;
        try {
            // A line is logged only when clear reports that an entry was removed, so releasing a
            // level that never had a probe stays silent.
            if (FoundationTerrainFilterIndex.clear(level.getChunkSource().getGeneratorState())) {
                LOG.info("B7_WILD terrain probe released for {}", level.dimension().identifier());
            }
        } catch (Throwable t) {
            LOG.warn("B7_WILD terrain probe could not be released: {}", t.toString());
        }
    }

    static void attach(ServerLevel level) {
        ServerChunkCache chunks = level.getChunkSource();
        ChunkGeneratorStructureState structureState = chunks.getGeneratorState();
        ChunkGenerator generator = chunks.getGenerator();
        RandomState random = chunks.randomState();

        // Only this mod's sets carrying a filter are served; the filters
        // are collected from the live registry.
        Set<FoundationTerrainFilter> filters = new HashSet<>();
        level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET)
                .listElements()
                .forEach(holder -> {
                    if (!holder.key().identifier().getNamespace().equals(MOD_ID)) return;
                    StructurePlacement placement = holder.value().placement();
                    // Only this placement type can carry a terrain filter; sets with other
                    // placements are skipped.
                    if (placement instanceof CityAwareRandomSpreadStructurePlacement c) {
                        c.foundationTerrainFilter().ifPresent(filters::add);
                    }
                });
        // With no filters nothing is registered, and the index for this state is left as it was.
        if (filters.isEmpty()) {
            LOG.info("B7_WILD terrain probe: no filters to serve");
            return;
        }

        // A concurrent map keeps lookups and inserts consistent if the sampler is called from more
        // than one thread.
        ConcurrentHashMap<Long, FoundationTerrainFilter.ColumnSample> columns = new ConcurrentHashMap<>();
        FoundationTerrainFilter.ColumnSampler sampler = (x, z) -> {
            // x fills the high 32 bits and z the low 32 bits; the mask stops a negative z from
            // sign-extending over x. For example, x=1, z=-1 gives 0x00000001FFFFFFFF. The low bits
            // of x<<32 are zero, so ^ acts like |.
            long key = (long) x << 32 ^ (z & 0xFFFFFFFFL);
            FoundationTerrainFilter.ColumnSample cached = columns.get(key);
            if (cached != null) return cached;
            // Above 60000 entries the whole cache is dropped, not the oldest entries. A race can
            // compute one column twice, which only costs time.
            if (columns.size() > 60000) columns.clear(); // keep the cache bounded
            // A one-element array gives the lambda a mutable slot for the lazily built column.
            var base = new NoiseColumn[1];
            FoundationTerrainFilter.ColumnSample sample = new FoundationTerrainFilter.ColumnSample(
                    generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, random),
                    generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, random),
                    y -> {
                        // The base column is built lazily, once per sample,
                        // on the first height query.
                        NoiseColumn column = base[0];
                        if (column == null) {
                            column = generator.getBaseColumn(x, z, level, random);
                            base[0] = column;
                        }
                        BlockState state = column.getBlock(y);
                        // Solid means a solid block with an empty fluid state, so waterlogged
                        // blocks do not count.
                        return state.isSolid() && state.getFluidState().isEmpty();
                    });
            columns.put(key, sample);
            return sample;
        };

        // attach returns false when this generator state already has an entry; that entry is then
        // kept.
        boolean attached = FoundationTerrainFilterIndex.attach(
                structureState,
                // Only filters of this mod's own sets are answered.
                (filter, x, z, rotation) ->
                        filters.contains(filter) && filter.supports(x, z, rotation, sampler));
        LOG.info("B7_WILD terrain probe {} for {} filter(s)",
                attached ? "attached" : "already present (left untouched)", filters.size());
    }
}
