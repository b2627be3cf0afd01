// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (plain, only what the mods call).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }
}
