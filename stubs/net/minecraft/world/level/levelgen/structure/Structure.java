// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure (plain: only its type; nothing is generated).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record Structure(Identifier type) {
    public static final Codec<Structure> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("type").forGetter(Structure::type)
    ).apply(i, Structure::new));
}
