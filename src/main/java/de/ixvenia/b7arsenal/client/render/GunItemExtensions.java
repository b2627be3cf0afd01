package de.ixvenia.b7arsenal.client.render;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.core.gun.GunStacks;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client item extensions for guns: picks the arm pose from the hand holding the gun, sprinting
 * and the aim progress reported by {@link GunAnimator}, and lets guns bob as entities.
 */
public final class GunItemExtensions implements IClientItemExtensions {
    public static final GunItemExtensions INSTANCE = new GunItemExtensions();

    private GunItemExtensions() {}

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        if (!GunStacks.isGun(stack)) return HumanoidModel.ArmPose.ITEM; // non-guns: default item pose
        // With guns in both hands, the off-hand arm gets no pose of its own.
        if (hand == InteractionHand.OFF_HAND && GunStacks.isGun(entity.getMainHandItem()))
            return HumanoidModel.ArmPose.EMPTY;     // two guns: the main-hand gun takes the arms
        // sprinting without aiming: low-ready hold
        if (entity.isSprinting() && GunAnimator.aim(entity) < 0.2f) return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        return GunAnimator.aim(entity) > 0.35f ? HumanoidModel.ArmPose.BOW_AND_ARROW
                : HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }

    @Override
    public boolean shouldBobAsEntity(ItemStack stack) {
        // Always true for every stack here.
        return true;
    }
}
