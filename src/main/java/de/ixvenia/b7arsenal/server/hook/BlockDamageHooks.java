/*
 * Passes block damage from bullets and explosions to the registered hooks in the order they were
 * registered. Dispatch stops at the first hook that returns true, and the caller is told whether
 * any hook did. A hook that throws a RuntimeException is logged and treated as if it returned
 * false, and the next hook is tried.
 */
package de.ixvenia.b7arsenal.server.hook;

import de.ixvenia.b7arsenal.core.B7;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Registry of block-damage hooks. The first hook returning true consumes the damage;
 * hooks that throw are logged and skipped.
 */
public final class BlockDamageHooks {
    /**
     * The copy-on-write list lets a hook register during a dispatch without disturbing the
     * iteration already running; registering the same hook twice makes it run twice.
     */
    private static final List<BlockDamageHook> HOOKS = new CopyOnWriteArrayList<>();

    private BlockDamageHooks() {}

    public static void register(BlockDamageHook hook) {
        HOOKS.add(hook);
    }

    public static boolean present() {
        // Becomes true after the first registration and stays true, since hooks are never removed
        // here.
        return !HOOKS.isEmpty();
    }

    public static boolean bulletHit(ServerLevel level, BlockPos pos, BlockState state, float damage, float penetration,
            boolean shot, @Nullable LivingEntity shooter, Vec3 hitPos) {
        for (BlockDamageHook hook : HOOKS) {
            try {
                if (hook.bulletHit(level, pos, state, damage, penetration, shot, shooter, hitPos)) return true;
            } catch (RuntimeException e) {
                B7.LOG.debug("[B7 Arsenal] block damage hook failed", e);
            }
        }
        return false;
    }

    public static boolean explosion(ServerLevel level, Vec3 center, float radius, float power,
            @Nullable LivingEntity owner) {
        for (BlockDamageHook hook : HOOKS) {
            try {
                // The interface's default explosion returns false, so hooks that only handle
                // bullets are passed over.
                if (hook.explosion(level, center, radius, power, owner)) return true;
            } catch (RuntimeException e) {
                B7.LOG.debug("[B7 Arsenal] block damage hook failed", e);
            }
        }
        return false;
    }
}
