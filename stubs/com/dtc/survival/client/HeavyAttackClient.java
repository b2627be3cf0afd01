// Stand-in for DTC Survival's com.dtc.survival.client.HeavyAttackClient (plain, only what b7_arsenal calls).
package com.dtc.survival.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

/** The heavy attack claims the use key while it manages a living secondary target for the local player. */
public final class HeavyAttackClient {

    private static volatile Entity target;

    private HeavyAttackClient() {}

    public static void manage(Entity entity) {
        target = entity;
    }

    public static boolean managedSecondaryTarget(Minecraft mc) {
        Entity t = target;
        return ModList.get().isLoaded("b7_survival") && t != null && t.isAlive();
    }
}
