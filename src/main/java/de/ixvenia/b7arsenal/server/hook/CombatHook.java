package de.ixvenia.b7arsenal.server.hook;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Optional combat effects.
 *
 * <p>Register an implementation via {@link CombatHooks#register(CombatHook)}. Both
 * methods have no-op defaults so implementations only override the callbacks they need.
 */
public interface CombatHook {
    /** Restore stamina; return true to take over. */
    default boolean restoreStamina(ServerPlayer player, float amount) {
        // Returning false leaves stamina restoration to the caller.
        return false;
    }

    /** Apply rifle bleeding on hit; return true when it was applied. */
    default boolean rifleBleed(ServerPlayer player, LivingEntity target) {
        return false;
    }
}
