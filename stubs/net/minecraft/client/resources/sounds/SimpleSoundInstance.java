// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance (plain: a sound with volume and pitch).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) implements SoundInstance {
    /** A user-interface sound: not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, volume, pitch); }
}
