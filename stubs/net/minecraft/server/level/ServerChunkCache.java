// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (plain: the level's generator and its states; no chunks).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

public final class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ChunkGenerator generator, long seed) {
        this.generator = generator;
        this.randomState = new RandomState(seed);
        // Empty here; the game derives it from the generator, structure sets and seed.
        this.generatorState = new ChunkGeneratorStructureState();
    }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
    public ChunkGeneratorStructureState getGeneratorState() { return generatorState; }
}
