// Stand-in for Minecraft's StructurePlacementType (plain: a registered codec for one kind of placement; beside StructurePlacement as the mods import it).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructurePlacementType<P extends StructurePlacement> {
    MapCodec<P> codec();
}
