/*
 * Lets bullets and explosions damage blocks through DTC Core's block-HP API, looked up by class
 * and method name at run time. init resolves the damage method, the result's accepted() method and
 * four DamageKind constants once, and then marks the bridge ready or permanently broken. bulletHit
 * and explosion pick a kind and amount and route every call through apply. Calls made after the
 * bridge is broken return false without touching the API.
 */
package de.ixvenia.b7arsenal.compat.dtc;

import de.ixvenia.b7arsenal.core.item.GunItem;
import de.ixvenia.b7arsenal.server.hook.BlockDamageHook;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Feeds DTC Core's block-HP system ({@code de.ixvenia.dtccore.api.BlockHpApi}): bullets damage
 * the block they hit and explosions damage every non-air block in range. Resolved reflectively
 * so the artifact boots without DTC Core. Every API call is wrapped in
 * {@link GunItem#beginImpact} / {@link GunItem#endImpact}.
 */
final class DtcBlockDamage implements BlockDamageHook {

    private static final String API = "de.ixvenia.dtccore.api.BlockHpApi";
    private static final String KIND = "de.ixvenia.dtccore.api.BlockHpApi$DamageKind";
    /**
     * One-element array used as a mutable flag that DtcReflect.warnOnce flips, so this bridge logs
     * a single warning across every failure path.
     */
    private static final boolean[] WARNED = {false};

    /** Hard cap on block-HP damage calls per explosion. */
    private static final int MAX_BLAST_BLOCKS = 600;

    private @Nullable Method damage;
    private @Nullable Method accepted;
    /**
     * Constants of DTC Core's DamageKind enum, resolved once in init and passed back as plain
     * Objects.
     */
    private @Nullable Object projectile, shotgun, armorPiercing, explosion;
    private boolean ready, broken;

    /**
     * Runs on the first hit and caches the outcome: a missing class, method or enum constant sets
     * broken, and init is never retried after that.
     */
    private boolean init() {
        if (ready) return true;
        if (broken) return false;
        try {
            Class<?> api = DtcReflect.cls(API);
            Class<?> kind = DtcReflect.cls(KIND);
            if (api == null || kind == null) throw new IllegalStateException("BlockHpApi not found");
            damage = DtcReflect.method(api, "damage", ServerLevel.class, BlockPos.class,
                    double.class, double.class, kind, ServerPlayer.class);
            accepted = DtcReflect.method(DtcReflect.cls(API + "$DamageResult"), "accepted");
            if (damage == null || accepted == null) {
                throw new IllegalStateException("BlockHpApi.damage not found");
            }
            // Enum.valueOf throws IllegalArgumentException for an unknown constant name, which the
            // RuntimeException handler below turns into a broken bridge.
            projectile = Enum.valueOf(kind.asSubclass(Enum.class), "PROJECTILE");
            shotgun = Enum.valueOf(kind.asSubclass(Enum.class), "SHOTGUN");
            armorPiercing = Enum.valueOf(kind.asSubclass(Enum.class), "ARMOR_PIERCING");
            explosion = Enum.valueOf(kind.asSubclass(Enum.class), "EXPLOSION");
            ready = true;
            return true;
        } catch (RuntimeException e) {
            broken = true;
            DtcReflect.warnOnce(WARNED, "block damage", e);
            return false;
        }
    }

    private boolean apply(ServerLevel level, BlockPos pos, double amount, double impulse,
                          Object kind, @Nullable LivingEntity shooter) throws ReflectiveOperationException {
        // Shooters that are not server players are passed to the API as a null player.
        ServerPlayer player = shooter instanceof ServerPlayer p ? p : null;
        GunItem.beginImpact();
        try {
            Object result = damage.invoke(null, level, pos, amount, impulse, kind, player);
            // The hit counts only when the API returns a result and its accepted() yields
            // Boolean.TRUE; a null result or any other value is false.
            return result != null && Boolean.TRUE.equals(accepted.invoke(result));
        } finally {
            // The impact must end even when the API throws.
            GunItem.endImpact();
        }
    }

    @Override
    public boolean bulletHit(ServerLevel level, BlockPos pos, BlockState state, float damagePerBlock,
                             float penetration, boolean shot, @Nullable LivingEntity shooter, Vec3 hitPos) {
        // Non-positive damage skips the API entirely, as does a disabled compat config.
        if (!DtcReflect.enabled() || damagePerBlock <= 0) return false;
        // Penetration is passed as the impulse and, from 0.5 up, selects the armour-piercing kind.
        if (!init()) return false;
        try {
            // A shotgun pellet always uses the shotgun kind, whatever its penetration; otherwise
            // 0.5 gives armour-piercing and 0.4 gives projectile.
            Object kind = shot ? shotgun
                    : penetration >= 0.5F ? armorPiercing : projectile;
            return apply(level, pos, damagePerBlock, penetration, kind, shooter);
        } catch (RuntimeException | ReflectiveOperationException e) {
            // A failing call only logs; ready stays true, so the next hit tries the API again.
            DtcReflect.warnOnce(WARNED, "block damage", e);
            return false;
        }
    }

    /**
     * Returns true once the scan finishes, even if no block was damaged or every call was refused,
     * because apply's result is ignored.
     */
    @Override
    public boolean explosion(ServerLevel level, Vec3 center, float radius, float power,
                             @Nullable LivingEntity owner) {
        if (!DtcReflect.enabled() || power <= 0) return false;
        if (!init()) return false;
        try {
            // reach keeps the falloff divisor at least 0.5, so a tiny radius cannot divide by
            // near-zero.
            double reach = Math.max(0.5, radius);
            // Scans a cube around the centre, for example radius 2.5 gives r = 3 and a 7×7×7 block
            // box, and then keeps only block centres within radius.
            int r = (int) Math.ceil(radius);
            BlockPos origin = BlockPos.containing(center);
            int calls = 0;
            for (BlockPos pos : BlockPos.betweenClosed(
                    origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
                double dist = Math.sqrt(pos.distToCenterSqr(center));
                if (dist > radius) continue;
                if (level.getBlockState(pos).isAir()) continue;
                // Damage falls off linearly with distance from the centre.
                double hpCost = power * (1.0 - dist / reach);
                // A block exactly at the radius costs 0 and is skipped.
                if (hpCost <= 0) continue;
                // betweenClosed reuses one mutable position across iterations, so a fixed copy is
                // handed to the API.
                apply(level, pos.immutable(), hpCost, 0.0D, explosion, owner);
                // Stops after the 600th damage call; air and out-of-range positions do not count
                // toward the cap.
                if (++calls >= MAX_BLAST_BLOCKS) break;
            }
            return true;
        } catch (RuntimeException | ReflectiveOperationException e) {
            DtcReflect.warnOnce(WARNED, "block damage", e);
            return false;
        }
    }
}
