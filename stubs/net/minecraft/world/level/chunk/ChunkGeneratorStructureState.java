// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (plain: one per level's generator, compared by identity).
package net.minecraft.world.level.chunk;

/** What structure placement works from; the stand-in's placements only tell one level's state from another's. */
public final class ChunkGeneratorStructureState {
}
