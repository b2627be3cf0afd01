package de.ixvenia.b7arsenal.server.hook;

import de.ixvenia.b7arsenal.core.B7;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Registry of combat hooks. All methods return false until an implementation
 * registers itself.
 */
public final class CombatHooks {
    /**
     * Registration order decides priority, because the first hook returning true ends dispatch.
     */
    private static final List<CombatHook> HOOKS = new CopyOnWriteArrayList<>();

    private CombatHooks() {}

    public static void register(CombatHook hook) {
        HOOKS.add(hook);
    }

    public static boolean present() {
        return !HOOKS.isEmpty();
    }

    /** @return true when an implementation took over the stamina restoration */
    public static boolean restoreStamina(ServerPlayer player, float amount) {
        // Zero or negative amounts never reach the hooks.
        if (amount <= 0.0F) return false;
        for (CombatHook hook : HOOKS) {
            try {
                if (hook.restoreStamina(player, amount)) return true;
            } catch (RuntimeException e) {
                // A failing hook is logged and skipped, so one broken hook cannot stop combat
                // handling.
                B7.LOG.debug("[B7 Arsenal] combat hook failed", e);
            }
        }
        return false;
    }

    /** @return true when an implementation applied the bleeding */
    public static boolean rifleBleed(ServerPlayer player, LivingEntity target) {
        for (CombatHook hook : HOOKS) {
            try {
                if (hook.rifleBleed(player, target)) return true;
            } catch (RuntimeException e) {
                B7.LOG.debug("[B7 Arsenal] combat hook failed", e);
            }
        }
        return false;
    }
}
