// Stand-in for Minecraft's net.minecraft.world.level.block.Block (plain, only what the mods call).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind. */
public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);
    private Item item = Items.AIR;

    public Block(Properties properties) { super(properties); }

    public final BlockState defaultBlockState() { return defaultState; }

    public boolean isAir() { return false; }

    /** The numeric id of a state (its block's registry number). */
    public static int getId(BlockState state) { return BuiltInRegistries.BLOCK.getId(state.getBlock()); }

    /** The state with this numeric id; air for an unknown id. */
    public static BlockState stateById(int id) {
        // Looks up the block registry, not the block-state registry as the real stateById does, so
        // an id here numbers a block rather than one of its states.
        Block block = BuiltInRegistries.BLOCK.byId(id);
        return (block != null ? block : Blocks.AIR).defaultBlockState();
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public Item asItem() { return item; }

    /** Called by the BlockItem made for this block. */
    public void setItem(Item item) { this.item = item; }
}
