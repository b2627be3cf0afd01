// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState (plain: the seed the generator was set up with).
package net.minecraft.world.level.levelgen;

public record RandomState(long seed) {}
