// Stand-in for Minecraft's StructurePlacement (plain, in the package the mods import it from; only what the mods call).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Where a structure set may start; "type" names a registered {@link StructurePlacementType} that reads the rest. */
public abstract class StructurePlacement {
    /**
     * Encoding always fails in this stub, while the real dispatch codec writes placements as well
     * as reading them.
     */
    public static final Codec<StructurePlacement> CODEC = Codec.of(
            p -> DataResult.error(() -> "Structure placements are not written"),
            json -> {
                if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) return DataResult.error(() -> "No placement type: " + json);
                Identifier type = Identifier.tryParse(json.getAsJsonObject().get("type").getAsString());
                var found = BuiltInRegistries.STRUCTURE_PLACEMENT.getOptional(type);
                if (found.isEmpty()) return DataResult.error(() -> "Unknown placement type " + type);
                return found.get().codec().decode(json.getAsJsonObject()).map(p -> (StructurePlacement) p);
            });
}
