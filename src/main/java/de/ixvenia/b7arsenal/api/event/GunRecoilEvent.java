/*
 * Client-only event whose pitch and yaw scales both start at 1, so recoil stays unscaled unless a
 * listener rewrites them.
 */
package de.ixvenia.b7arsenal.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.LogicalSide;

/** Client-side recoil scaling. */
public class GunRecoilEvent extends GunEvent {
    public float pitchScale = 1f;
    public float yawScale = 1f;

    public GunRecoilEvent(LivingEntity shooter, ItemStack gun) {
        super(shooter, gun, LogicalSide.CLIENT, false);
    }
}
