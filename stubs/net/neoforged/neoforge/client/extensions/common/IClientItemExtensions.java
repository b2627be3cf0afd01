// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.IClientItemExtensions (plain, only what the mods call).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side behaviour an item adds: arm pose, bobbing. Registered per item by RegisterClientExtensionsEvent. */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    /** The extensions registered for the item, or DEFAULT. */
    static IClientItemExtensions of(Item item) { return RegisterClientExtensionsEvent.ITEMS.getOrDefault(item, DEFAULT); }

    /**
     * Always ITEM in this stub, while NeoForge's default returns null to keep the vanilla pose.
     */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) { return HumanoidModel.ArmPose.ITEM; }

    default boolean shouldBobAsEntity(ItemStack stack) { return true; }
}
