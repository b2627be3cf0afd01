// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (plain: a fixed height function, no noise, no features).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The overworld's base terrain: stone up to y 64 around the spawn; east of x 64 the ground rises one
 * block per block; west of x -64 the floor lies at y 58 under water up to the sea level, y 62.
 */
public class ChunkGenerator {
    public static final int SEA_LEVEL = 62;

    private static int groundTop(int x) {
        return x < -64 ? 58 : 64 + Math.max(0, x - 64);
    }

    /**
     * z and the random state are ignored, so every column with the same x is identical; real
     * generators use both.
     */
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] column = new BlockState[level.getHeight()];
        int top = groundTop(x);
        for (int i = 0; i < column.length; i++) {
            int y = level.getMinY() + i;
            column[i] = (y <= top ? Blocks.STONE : y <= SEA_LEVEL ? Blocks.WATER : Blocks.AIR).defaultBlockState();
        }
        return new NoiseColumn(level.getMinY(), column);
    }

    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseColumn column = getBaseColumn(x, z, level, random);
        for (int y = level.getMinY() + level.getHeight() - 1; y >= level.getMinY(); y--) {
            if (type.isOpaque().test(column.getBlock(y))) return y + 1;
        }
        return level.getMinY();
    }
}
