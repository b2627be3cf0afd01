// Stand-in for Minecraft's net.minecraft.world.InteractionHand (plain, only what the mods call).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
