// Stand-in for Minecraft's net.minecraft.world.level.block.BaseFireBlock (plain, only the statics the mods call).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Fire placement rules: fire needs air and a solid block below or on the side it was lit from. */
public final class BaseFireBlock {
    private BaseFireBlock() {}

    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction from) {
        return level.getBlockState(pos).isAir()
                && (level.getBlockState(pos.below()).hasCollision()
                        || level.getBlockState(pos.relative(from.getOpposite())).hasCollision());
    }

    /**
     * Always plain fire in this stub; the real getState gives soul fire above soul-fire base
     * blocks and otherwise a fire state fitted to its neighbours.
     */
    public static BlockState getState(BlockGetter level, BlockPos pos) { return Blocks.FIRE.defaultBlockState(); }
}
