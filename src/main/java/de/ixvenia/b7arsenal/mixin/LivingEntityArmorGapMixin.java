/*
 * Injects at every return of LivingEntity's m_21161_, passes the incoming and armor-reduced damage
 * to SkillEffects.armorGap, and swaps in its result as the new return value.
 */
package de.ixvenia.b7arsenal.mixin;

import de.ixvenia.b7arsenal.server.SkillEffects;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets SkillEffects adjust the damage left after armor absorption. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityArmorGapMixin {

    @Inject(method = "m_21161_", at = @At("RETURN"), cancellable = true)
    private void b7arsenal$armorGap(DamageSource source, float base, CallbackInfoReturnable<Float> cir) {
        float armored = cir.getReturnValueF();
        float softened = SkillEffects.armorGap((LivingEntity) (Object) this, source, base, armored);
        // Comparing first leaves the original return untouched whenever armorGap hands the armored
        // value straight back.
        if (softened != armored) cir.setReturnValue(softened);
    }
}
