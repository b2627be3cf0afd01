// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (plain: one per level's generator, compared by identity).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.levelgen.RandomState;

/** What structure placement works from: the generator and its random state. */
public final class ChunkGeneratorStructureState {
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ChunkGeneratorStructureState(ChunkGenerator generator, RandomState randomState) {
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator generator() { return generator; }
    public RandomState randomState() { return randomState; }
}
