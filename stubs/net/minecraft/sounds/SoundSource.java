// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (plain, only what the mods call).
package net.minecraft.sounds;

/** The volume slider a sound belongs to. */
public enum SoundSource { BLOCKS, PLAYERS }
