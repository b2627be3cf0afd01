// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance (plain, only what the mods call).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound to be played. */
public interface SoundInstance {
    SoundEvent sound();
}
