// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerModelType (plain, only what the mods call).
package net.minecraft.world.entity.player;

/** Arm width of a skin: 4 pixels (wide) or 3 (slim). */
public enum PlayerModelType { WIDE, SLIM }
