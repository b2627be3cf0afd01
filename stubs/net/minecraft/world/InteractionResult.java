// Stand-in for Minecraft's net.minecraft.world.InteractionResult (plain, only what the mods call).
package net.minecraft.world;

/** The outcome of using an item or block. */
public enum InteractionResult { SUCCESS, CONSUME, FAIL, PASS }
