/*
 * Holds one in-flight projectile. Per-shot values are fixed at construction. Position, velocity,
 * remaining ticks, pierce count, distance travelled, Armor Gap value, hit entity ids and the dead
 * flag change as it flies. The constructor turns per-second speed and lifetime into per-tick
 * values. info() exposes the current state as a BulletInfo, and damageAt applies the projectile's
 * falloff to the base damage.
 */
package de.ixvenia.b7arsenal.server.ballistics;

import de.ixvenia.b7arsenal.api.BulletInfo;
import de.ixvenia.b7arsenal.core.data.GunDef;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class Bullet {
	public static final double GRAVITY_SCALE = 0.05;

	public final long id;
	public final Identifier gunId;
	public final Identifier ammoId;
	public final ItemStack gunSnapshot;
	public final @Nullable LivingEntity shooter;
	public final GunDef def;
	/** Trigger-pull sequence of the shot. */
	public final long shotSequence;
	/** Projectile index of this bullet within its shot. */
	public final int pelletIndex;
	/** Projectiles in this shot. */
	public final int pelletCount;
	public final int quality;
	public final Vec3 origin;
	public Vec3 pos;
	public Vec3 vel;
	public int ticksLeft;

	public final float baseDamage;
	public final float rangeScale;
	public final float headshot;
	public final float armorPen;
	public final float knockback;
	public final float blockDamage;
	public final float gravity;
	public final float drag;
	public int pierceLeft;
	public final boolean explosive;
	public final boolean igniteEntity;
	public final boolean igniteBlock;
	public final float igniteTime;
	public final float shotDamage;
	/** Flight distance covered so far. */
	public double travelled;
	public int skillRank;
	/** Armor points ignored by a normal hit of this bullet (Armor Gap). */
	public float armorIgnore;

	public final IntSet hitEntities = new IntOpenHashSet(2);
	public boolean dead;

	public Bullet(
			long id,
			Identifier gunId,
			Identifier ammoId,
			ItemStack gunSnapshot,
			@Nullable LivingEntity shooter,
			GunDef def,
			long shotSequence,
			int pelletIndex,
			int pelletCount,
			int quality,
			Vec3 origin,
			Vec3 direction,
			float speed,
			float lifetimeSeconds,
			float baseDamage,
			float rangeScale,
			float headshot,
			float armorPen,
			float knockback,
			float blockDamage,
			float gravity,
			float drag,
			int pierce,
			boolean explosive,
			boolean igniteEntity,
			boolean igniteBlock,
			float igniteTime,
			float shotDamage
	) {
		this.id = id;
		this.gunId = gunId;
		this.ammoId = ammoId;
		this.gunSnapshot = gunSnapshot;
		this.shooter = shooter;
		this.def = def;
		this.shotSequence = shotSequence;
		this.pelletIndex = pelletIndex;
		this.pelletCount = pelletCount;
		this.quality = quality;
		this.origin = origin;
		// Only pos is updated during flight, while origin keeps the firing point for info().
		this.pos = origin;
		// Speed is divided by 20 to give a step per tick, with a floor of 0.5. For example, speed
		// 200 gives 10 per tick, and speed 4 gives 0.2, which is raised to 0.5.
		this.vel = direction.normalize().scale(Math.max(0.5, speed / 20.0));
		// Lifetime becomes whole ticks, with at least one. For example, 1.5 s gives 30 ticks, and
		// 0.01 s rounds to 0 and is raised to 1.
		this.ticksLeft = Math.max(1, Math.round(lifetimeSeconds * 20f));
		this.baseDamage = baseDamage;
		this.rangeScale = rangeScale;
		this.headshot = headshot;
		this.armorPen = armorPen;
		this.knockback = knockback;
		this.blockDamage = blockDamage;
		this.gravity = gravity;
		this.drag = drag;
		// A pierce of zero or less is stored as 1. For example, pierce 0 leaves pierceLeft at 1.
		this.pierceLeft = Math.max(1, pierce);
		this.explosive = explosive;
		this.igniteEntity = igniteEntity;
		this.igniteBlock = igniteBlock;
		this.igniteTime = igniteTime;
		this.shotDamage = shotDamage;
	}

	public BulletInfo info() {
		// The snapshot carries the current pierceLeft and travelled, cast to float, so calls at
		// different points in flight report different values.
		return new BulletInfo(
				gunId,
				ammoId,
				gunSnapshot,
				shooter,
				shotSequence,
				pelletIndex,
				pelletCount,
				origin,
				explosive,
				pierceLeft,
				(float) travelled
		);
	}

	public float damageAt(double distance) {
		// The result is baseDamage times the falloff factor from the definition's projectile for
		// this distance and rangeScale. For example, a factor of 0.5 on base damage 8 gives 4.
		return baseDamage * def.projectile.falloffFactor(distance, rangeScale);
	}
}
