// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation (plain, only the constants b7_settlements' stand-in reads).
package net.minecraft.world.level.block;

/** A quarter-turn rotation of a structure. */
public enum Rotation { NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90 }
