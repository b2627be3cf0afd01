// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags (plain, only the tags the mods name).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The shared "c" tags; their members come from data/c/tags/. */
public final class Tags {
    private Tags() {}

    public static final class Blocks {
        /**
         * Only two of NeoForge's block tags are defined here.
         */
        public static final TagKey<Block> GLASS_BLOCKS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "glass_blocks"));
        public static final TagKey<Block> GLASS_PANES = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "glass_panes"));

        private Blocks() {}
    }
}
