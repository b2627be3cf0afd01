// Stand-in for Minecraft's net.minecraft.core.Direction (plain, only what the mods call).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** The six block faces, in Minecraft's order, with their unit steps. */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public Vec3 getUnitVec3() { return new Vec3(stepX, stepY, stepZ); }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /** The face with this index (0 down, 1 up, 2 north, 3 south, 4 west, 5 east), wrapping around. */
    public static Direction from3DDataValue(int index) { return values()[Math.abs(index % 6)]; }

    /** The face whose step points most nearly along (x, y, z). */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
