// Stand-in for Minecraft's net.minecraft.world.level.Explosion (plain: where, how big, caused by whom).
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** One explosion. */
public record Explosion(@Nullable Entity source, DamageSource damageSource, Vec3 center, float radius) {
}
