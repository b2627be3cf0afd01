// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureSet (plain, only what the mods call).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A group of structures placed together; the stand-in keeps only the placement. */
public record StructureSet(StructurePlacement placement) {
    public static final Codec<StructureSet> CODEC = RecordCodecBuilder.create(i -> i.group(
            StructurePlacement.CODEC.fieldOf("placement").forGetter(StructureSet::placement)
    ).apply(i, StructureSet::new));
}
