package de.ixvenia.b7arsenal.server.hook;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Hook for reacting to bullet or explosion damage on a block.
 * <p>
 * Register an implementation via {@link BlockDamageHooks#register(BlockDamageHook)}
 * to handle the damage yourself. Both methods return {@code true} to tell the caller
 * the damage has been fully consumed.
 */
public interface BlockDamageHook {
    /** Handles a projectile hit. Returns true when the damage was consumed. */
    boolean bulletHit(ServerLevel level, BlockPos pos, BlockState state, float damage, float penetration,
            boolean shot, @Nullable LivingEntity shooter, Vec3 hitPos);

    /** Handles an explosion. Returns true when the explosion was consumed. */
    default boolean explosion(ServerLevel level, Vec3 center, float radius, float power, @Nullable LivingEntity owner) {
        // Declining by default leaves explosions to the caller for hooks that only handle bullets.
        return false;
    }
}
