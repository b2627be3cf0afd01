// Stand-in for DTC Survival's com.dtc.survival.engine.StaminaService (plain, only what b7_arsenal reaches).
package com.dtc.survival.engine;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Stamina per player, kept in memory, 0..MAX; a player starts full. */
public final class StaminaService {

    public static final float MAX = 100f;

    private static final Map<UUID, Float> STAMINA = new ConcurrentHashMap<>();

    private StaminaService() {}

    public static float stamina(ServerPlayer player) {
        return STAMINA.getOrDefault(player.getUUID(), MAX);
    }

    public static void spend(ServerPlayer player, float amount) {
        STAMINA.put(player.getUUID(), Math.max(0f, stamina(player) - amount));
    }

    public static void restore(ServerPlayer player, float amount) {
        STAMINA.put(player.getUUID(), Math.min(MAX, stamina(player) + Math.max(0f, amount)));
    }
}
