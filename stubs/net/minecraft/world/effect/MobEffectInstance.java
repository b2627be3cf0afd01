// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance (plain, only what the mods call).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect applied to an entity for a number of ticks. */
public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
}
