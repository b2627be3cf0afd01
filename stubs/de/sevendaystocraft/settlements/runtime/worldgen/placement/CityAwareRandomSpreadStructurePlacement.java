// Stand-in for b7_settlements' CityAwareRandomSpreadStructurePlacement (plain, only what b7_wild calls).
package de.sevendaystocraft.settlements.runtime.worldgen.placement;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.StructurePlacement;

/** A structure-set placement that may carry a foundation terrain filter. */
public class CityAwareRandomSpreadStructurePlacement extends StructurePlacement {

    public static final MapCodec<CityAwareRandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            FoundationTerrainFilter.CODEC.optionalFieldOf("foundation_terrain_filter")
                    .forGetter(CityAwareRandomSpreadStructurePlacement::foundationTerrainFilter)
    ).apply(i, CityAwareRandomSpreadStructurePlacement::new));

    private final Optional<FoundationTerrainFilter> foundationTerrainFilter;

    public CityAwareRandomSpreadStructurePlacement(Optional<FoundationTerrainFilter> foundationTerrainFilter) {
        this.foundationTerrainFilter = foundationTerrainFilter;
    }

    public Optional<FoundationTerrainFilter> foundationTerrainFilter() {
        return foundationTerrainFilter;
    }
}
