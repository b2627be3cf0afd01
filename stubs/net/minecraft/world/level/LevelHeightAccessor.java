// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (plain, only what the stand-ins call).
package net.minecraft.world.level;

/** The vertical extent of a level: blocks from getMinY() up to getMinY() + getHeight() - 1. */
public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();
}
