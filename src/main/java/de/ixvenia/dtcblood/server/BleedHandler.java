package de.ixvenia.dtcblood.server;

import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import de.ixvenia.dtcblood.config.BloodServerConfig;
import de.ixvenia.dtcblood.core.SprayModel;
import de.ixvenia.dtcblood.particle.BlobOptions;
import de.ixvenia.dtcblood.particle.SprayOptions;

import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Spawns blood when a living entity is hurt and optionally leaves a pool on death.
 * Tuning comes from {@link BloodServerConfig}; heavy strikes bypass the
 * per-entity throttle.
 */
public final class BleedHandler {

    private BleedHandler() {}

    /** Damage types that never produce blood. */
    public static final TagKey<DamageType> NO_BLOOD =
            TagKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("b7_blood", "no_blood"));

    /** Last tick we sprayed per entity, for the throttle. Weak keys so dead entities can be collected. */
    private static final WeakHashMap<LivingEntity, Long> LAST_SPRAY = new WeakHashMap<>();

    public static void onDamage(LivingDamageEvent.Post event) {
        final LivingEntity entity = event.getEntity();
        // Only the server side spawns blood, and nothing runs until the config has loaded.
        if (!(entity.level() instanceof ServerLevel level) || !BloodServerConfig.ready()) return;

        final float damage = event.getInflictedDamage();
        // Written as !(damage > 0) so NaN damage is rejected too.
        if (!(damage > 0) || damage < BloodServerConfig.MIN_DAMAGE.get().floatValue()) return;

        // --- Filters: excluded damage types / disabled targets -> no blood. ------
        final DamageSource source = event.getSource();
        if (source.is(NO_BLOOD)) return;
        if (!allowed(entity, source.getEntity())) return;
        final BloodTypes.Type type = BloodTypes.of(entity);
        if (type == BloodTypes.Type.NONE) return;

        // --- Model inputs. --------------------------------------------------------
        final float maxHealth = entity.getMaxHealth();
        final boolean heavy = SprayModel.heavy(damage, maxHealth);

        // --- Per-entity throttle: at most one spray per cooldown unless the hit is
        // heavy. A clock that went backwards resets the throttle. -----------------
        final long now = level.getGameTime();
        final int throttle = BloodServerConfig.THROTTLE_TICKS.get();
        final Long last = LAST_SPRAY.get(entity);
        // If now is before last, the clock went backwards, so the cooldown is skipped.
        if (!heavy && last != null && now >= last && now - last < throttle) {
            return;
        }
        // Heavy hits also record the tick, so they restart the cooldown. The tick is stored before
        // the amount check, so a hit too small to spray still uses up the cooldown.
        LAST_SPRAY.put(entity, now);

        final float volumeFactor = SprayModel.volumeFactor(entity.getBbWidth(), entity.getBbHeight());
        // Only a direct player hit can be critical; projectiles the player fired never are.
        final boolean critical = source.getEntity() instanceof Player player
                && source.getDirectEntity() == player && looksCritical(player);

        final float amount = SprayModel.amount(damage, maxHealth, volumeFactor, critical,
                BloodServerConfig.AMOUNT_MULTIPLIER.get().floatValue());
        // Style 1 blood sprays less.
        final float atomized = type.style() == 1 ? amount * 0.6f : amount;
        if (atomized < 0.02f) return;

        // --- Hit point and spray axis. ---------------------------------------------
        final HitGeometry.Hit hit = HitGeometry.compute(entity, source);

        // Speed and spread follow the cause of the hit.
        final float speed = SprayModel.speed(hit.cause, heavy, critical, hit.projectileSpeed);
        final float spread = SprayModel.spread(hit.cause, heavy);
        final float gravity = hit.cause == SprayModel.CAUSE_OTHER ? 0.0f : 0.15f;

        level.sendParticles(new SprayOptions(type.color(), atomized, hit.dx, hit.dy, hit.dz,
                        spread, speed, gravity, type.style()),
                hit.x, hit.y, hit.z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        final LivingEntity entity = event.getEntity();
        // Removed before any early return, so the entry is dropped even when no pool is spawned.
        LAST_SPRAY.remove(entity);

        if (!(entity.level() instanceof ServerLevel level) || !BloodServerConfig.ready()) return;
        if (!BloodServerConfig.DEATH_POOLS.get()) return;

        final DamageSource source = event.getSource();
        // The source may be null here, in which case the attacker passed on is null as well.
        if (source != null && source.is(NO_BLOOD)) return;
        if (!allowed(entity, source == null ? null : source.getEntity())) return;
        // No pool when dying in liquid.
        if (entity.isInLiquid()) return;

        final BloodTypes.Type type = BloodTypes.of(entity);
        if (type == BloodTypes.Type.NONE) return;
        if (type.style() != 0) return; // pools only for style 0 blood

        // Width 0.6 gives 0.35 + 0.33 = 0.68; width 2.0 gives 1.45, which is capped to 1.4. Only a
        // negative width reaches the 0.35 floor.
        final float radius = Math.max(0.35f, Math.min(1.4f, 0.35f + entity.getBbWidth() * 0.55f));
        level.sendParticles(new BlobOptions(BlobOptions.Kind.POOL, type.color(), radius),
                entity.getX(), entity.getY() + 0.2, entity.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static boolean allowed(LivingEntity entity, Entity attacker) {
        if (entity instanceof Player) {
            if (!BloodServerConfig.PLAYERS.get()) return false;
            // Player vs player needs PVP enabled.
            if (attacker instanceof Player && attacker != entity) {
                return BloodServerConfig.PVP.get();
            }
            return true;
        }
        return BloodServerConfig.MOBS.get();
    }

    /** A "critical" hit: a player attack on a falling arc, not standing/ladder/water/riding. */
    private static boolean looksCritical(Player player) {
        return player.fallDistance > 0.0
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.isPassenger();
    }

}
