// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (plain: one state per block; only what the mods call).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block as placed in the world. The stand-in's blocks have no state properties, so each has one state. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.is(tag, block); }
    public boolean isAir() { return block.isAir(); }

    /** A player uses this block (at the hit's position) with an empty hand: the block's useWithoutItem. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /** Whether rays and entities are stopped by it (ClipContext.Block.COLLIDER). */
    public boolean hasCollision() { return block.hasCollision(); }
    public boolean isSolid() { return block.hasCollision(); }
    /**
     * Only the water block reports a fluid in this stub; real states also report water for
     * waterlogged blocks.
     */
    public FluidState getFluidState() { return block == Blocks.WATER ? FluidState.WATER : FluidState.EMPTY; }

    /** A full cube for blocks with collision, else empty. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}"; }
}
