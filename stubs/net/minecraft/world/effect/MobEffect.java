// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect (a type only: effects are registered by other mods).
package net.minecraft.world.effect;

/** A status effect kind. */
public class MobEffect {
}
