// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerModelPart (plain, only what the mods call).
package net.minecraft.world.entity.player;

/** Skin layers a player can show or hide. */
public enum PlayerModelPart { LEFT_SLEEVE, RIGHT_SLEEVE }
