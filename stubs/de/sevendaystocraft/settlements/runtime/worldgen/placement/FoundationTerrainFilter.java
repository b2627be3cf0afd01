// Stand-in for b7_settlements' FoundationTerrainFilter (plain, only what b7_wild calls).
package de.sevendaystocraft.settlements.runtime.worldgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.IntPredicate;

import net.minecraft.world.level.block.Rotation;

/** A foundation of width x depth columns fits where its corners and centre stand on dry solid ground
 *  whose surface heights differ by at most maxStep. */
public record FoundationTerrainFilter(int width, int depth, int maxStep) {

    public static final Codec<FoundationTerrainFilter> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("width").forGetter(FoundationTerrainFilter::width),
            Codec.INT.fieldOf("depth").forGetter(FoundationTerrainFilter::depth),
            Codec.INT.fieldOf("max_step").forGetter(FoundationTerrainFilter::maxStep)
    ).apply(i, FoundationTerrainFilter::new));

    /** surface: first free y above the terrain; oceanFloor: the same ignoring fluids; solidAt: y -> solid. */
    public record ColumnSample(int surface, int oceanFloor, IntPredicate solidAt) {}

    @FunctionalInterface
    public interface ColumnSampler {
        ColumnSample sample(int x, int z);
    }

    public boolean supports(int x, int z, Rotation rotation, ColumnSampler sampler) {
        boolean turned = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        int w = (turned ? depth : width) - 1, d = (turned ? width : depth) - 1;
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int[] c : new int[][] {{0, 0}, {w, 0}, {0, d}, {w, d}, {w / 2, d / 2}}) {
            ColumnSample s = sampler.sample(x + c[0], z + c[1]);
            // Water above the ground or a non-solid top block rules the spot out.
            if (s.surface() != s.oceanFloor() || !s.solidAt().test(s.surface() - 1)) return false;
            low = Math.min(low, s.surface());
            high = Math.max(high, s.surface());
        }
        return high - low <= maxStep;
    }
}
