// Stand-in for Minecraft's packed light coordinates helper, net.minecraft.util.LightCoordsUtil (plain: no block light; sky light where the sky is open).
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    /** Block light in bits 4-7, sky light in bits 20-23: sky 15 when only air lies above the position, else 0. */
    public static int getLightCoords(Level level, BlockPos pos) {
        int sky = 15;
        for (int y = pos.getY() + 1; y < level.getMinY() + level.getHeight() && sky > 0; y++) {
            if (!level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) sky = 0;
        }
        return sky << 20;
    }
}
