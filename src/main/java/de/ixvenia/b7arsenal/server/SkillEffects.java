package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.progression.SkillFamily;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.core.progression.SkillRules;
import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;
import de.ixvenia.b7arsenal.server.ballistics.Bullet;
import de.ixvenia.b7arsenal.server.hook.CombatHooks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jspecify.annotations.Nullable;

/**
 * Server-side skill effects: per-bullet spread (Precision bloom and Sustained Control), Measured
 * Shot kill-buff stacks, Sustained Fire stamina returns, Field Foresight rifle bleed, and Armor Gap.
 */
public final class SkillEffects {
	/** Target for the next normal bullet hit that may apply Armor Gap. */
	private static @Nullable LivingEntity gapTarget;
	/**
	 * Read only while gapTarget is set. beginNormalHit and endNormalHit must bracket a single hurt
	 * call, because this one static slot is shared by all bullets.
	 */
	private static float gapIgnore;

	private SkillEffects() {}

	/** {@code true} when skills are enabled and any provider is installed. */
	public static boolean active() {
		return B7Config.on(B7Config.SERVER.skillsEnabled, true) && SkillRanks.hasProviders();
	}

	/**
	 * Per-bullet spread, layering Precision distance bloom with Sustained Control's per-shot
	 * convergence.
	 */
	static float shotSpread(ServerShooter shooter, GunStats stats, float baseSpread, long gameTick) {
		if (!active()) {
			return baseSpread;
		}
		float spread = baseSpread;
		if (stats.def.skillFamily == SkillFamily.PRECISION) {
			int rank = stats.familyRank;
			// Bloom first recovers from the last shot up to gameTick; the spread uses that value,
			// and the stored value is the one after this shot.
			double bloom = SkillRules.bloomRecover(shooter.bloomValue, shooter.bloomTick, gameTick, shooter.bloomRank, rank);
			spread = SkillRules.bloomSpread(baseSpread, bloom);
			shooter.bloomValue = SkillRules.bloomAfterShot(bloom);
			shooter.bloomTick = gameTick;
			shooter.bloomRank = rank;
		}
		int controlRank = stats.sustainedControlRank;
		if (controlRank > 0) {
			// Start over when there is no control state, time went backwards or the rank changed.
			if (shooter.controlTick < 0L || gameTick < shooter.controlTick || shooter.controlRank != controlRank) {
				shooter.resetControl();
				shooter.controlTick = gameTick;
				shooter.controlRank = controlRank;
			}
			// Both values recover from the same controlTick, so they decay over the same interval.
			double neutral = SkillRules.controlRecover(shooter.controlNeutral, shooter.controlTick, gameTick);
			double skilled = SkillRules.controlRecover(shooter.controlSkilled, shooter.controlTick, gameTick);
			spread = SkillRules.controlSpread(spread, controlRank, neutral, skilled);
			// Neutral control grows by 50 % per shot; both values are capped at 5.
			shooter.controlNeutral = Math.min(5.0, neutral * 1.5);
			shooter.controlSkilled = Math.min(5.0, skilled * SkillRules.controlGain(controlRank));
			shooter.controlTick = gameTick;
		} else if (shooter.controlTick >= 0L) {
			shooter.resetControl();
		}
		return spread;
	}

	/** Measured Shot kill-buff bonus for a shot about to leave. */
	static float killBonus(ServerShooter shooter, GunStats stats, long gameTick) {
		if (!active() || stats.def.skillFamily != SkillFamily.PRECISION) {
			return 0f;
		}
		int rank = stats.familyRank;
		return chainActive(shooter, gameTick, rank) ? SkillRules.killBuffBonus(rank, shooter.killKills) : 0f;
	}

	/** The 6-second (120 tick) confirmed-kill window for stacking. */
	private static boolean chainActive(ServerShooter shooter, long gameTick, int rank) {
		// A kill at tick 1000 keeps the chain through tick 1119. A gameTick before killTick or a
		// changed rank breaks the chain.
		return shooter.killKills > 0 && shooter.killRank == rank
				&& gameTick >= shooter.killTick && gameTick - shooter.killTick < 120L;
	}

	/** Measured Shot: a player-owned Precision bullet confirmed a kill. */
	public static void onKill(Bullet bullet) {
		if (!active() || bullet.def.skillFamily != SkillFamily.PRECISION) {
			return;
		}
		if (!(bullet.shooter instanceof ServerPlayer player) || !player.isAlive() || player.isRemoved()
				|| player.hasDisconnected()) {
			return;
		}
		int rank = SkillRanks.rank(player, SkillRanks.MEASURED_SHOT);
		// Only ranks 3 to 5 stack kill buffs.
		if (rank < 3 || rank > 5) {
			return;
		}
		ServerShooter shooter = Shooters.get(player);
		long gameTick = player.level().getGameTime();
		// An expired or broken chain is passed as inactive, so the kill count restarts from there.
		shooter.killKills = SkillRules.killBuffKills(chainActive(shooter, gameTick, rank), shooter.killKills);
		shooter.killTick = gameTick;
		shooter.killRank = rank;
	}

	/**
	 * Headshot multiplier: the base value, raised by the headshot bonus unless a Sustained
	 * weapon is fired while riding.
	 */
	static float headshot(ServerPlayer player, GunStats stats) {
		if (stats.headshotBonus <= 0f) {
			return stats.headshot;
		}
		// A Sustained weapon fired while riding gets the base multiplier only.
		if (stats.def.skillFamily == SkillFamily.SUSTAINED && player.isPassenger()) {
			return stats.headshot;
		}
		// Headshot 2.0 with bonus 0.25 gives 2.5.
		return stats.headshot * (1f + stats.headshotBonus);
	}

	/**
	 * Applies on-hit skill effects for a damaging, non-fatal player hit: Sustained Fire restores
	 * stamina, Field Foresight 3+ applies the rifle bleed. Skips spectators, players with infinite
	 * materials, dead shooters and dead targets.
	 */
	public static void afterHit(Bullet bullet, LivingEntity target, boolean damaged, boolean killed) {
		if (!damaged || killed || !active()) {
			return;
		}
		// Self-hits never restore stamina or apply bleed.
		if (!(bullet.shooter instanceof ServerPlayer player) || player == target
				|| !target.isAlive() || target.isRemoved()
				|| !player.isAlive() || player.isSpectator() || player.hasInfiniteMaterials()) {
			return;
		}
		SkillFamily family = bullet.def.skillFamily;
		if (family == SkillFamily.SUSTAINED) {
			int base = SkillRules.sustainedHitStamina(SkillRanks.rank(player, SkillRanks.SUSTAINED_FIRE));
			if (base > 0) {
				CombatHooks.restoreStamina(player, base);
			}
		} else if (family == SkillFamily.PRECISION) {
			if (SkillRanks.rank(player, SkillRanks.FIELD_FORESIGHT) >= 3) {
				CombatHooks.rifleBleed(player, target);
			}
		}
	}

	/**
	 * Brackets the hurt call of a normal bullet hit with Armor Gap: while set, the next bullet
	 * damage calculation of {@code target} ignores part of its armor.
	 */
	public static void beginNormalHit(Bullet bullet, Entity target) {
		// The target stays null unless the bullet ignores some armor and the target is living;
		// gapIgnore is only read while a target is set.
		gapTarget = bullet.armorIgnore > 0f && target instanceof LivingEntity living ? living : null;
		gapIgnore = bullet.armorIgnore;
	}

	/** Ends the Armor Gap bracket. */
	public static void endNormalHit() {
		gapTarget = null;
	}

	static void onIncomingDamage(LivingIncomingDamageEvent event) {
		LivingEntity target = gapTarget;
		// Only bullet damage to the exact bracketed entity is changed.
		if (target == null || event.getEntity() != target || !event.getSource().is(B7DamageTypes.BULLET)) {
			return;
		}
		gapTarget = null; // only the first damage calculation is affected
		float ignore = gapIgnore;
		DamageSource source = event.getSource();
		// The modifier replaces the armor reduction for this calculation.
		event.getContainer().addModifier(DamageContainer.Reduction.ARMOR, (incoming, resolved) -> {
			float amount = incoming.getNewDamage();
			float armor = target.getArmorValue();
			float toughness = (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
			float reduced = SkillRules.gapArmor(armor, amount, toughness, ignore);
			// The negated test also keeps the normal result when gapArmor returns NaN.
			if (!(reduced < armor)) {
				return resolved;
			}
			// Recompute the armor reduction with the lowered armor value.
			float absorbed = CombatRules.getDamageAfterAbsorb(target, amount, source, reduced, toughness);
			// amount - absorbed is the damage armor removes at the lowered value. The result can
			// only shrink the normal reduction, never exceed it: amount 10, 8 left after lowered
			// armor and normal reduction 3 gives 2.
			return Math.max(0f, Math.min(resolved, amount - absorbed));
		});
	}
}
