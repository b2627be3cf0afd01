// Stand-in for Minecraft's net.minecraft.world.level.Explosion (plain: where and how big).
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

/** One explosion. */
public record Explosion(Vec3 center, float radius) {
}
