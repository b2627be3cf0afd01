package de.ixvenia.b7arsenal.client.camera;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.ixvenia.b7arsenal.client.state.LocalGun;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarState;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Steadies the view-bobbing while aiming a gun.
 *
 * <p>The primary path scales the player's private {@code ClientAvatarState.bob} each tick by
 * {@code 1 - CUT * aimEase}, so the vanilla bobbing shrinks while aiming without turning bobView off.
 * If that field cannot be reached reflectively, {@link #correctHand} instead undoes the vanilla bob
 * transform on the hand and reapplies it at the reduced strength.
 */
public final class AimSteady {
    /** How much of the bob to cut at full aim (0 = none, 1 = all of it). */
    static final float CUT = 0.94f;

    /** Whether the reflective bob reduction in {@link #tick()} is active. */
    public static boolean sourceCut() {
        return !reflectionFailed && bobField != null;
    }

    private static Field bobField;
    private static boolean reflectionFailed;

    private AimSteady() {
    }

    static float aimEase() {
        float p = LocalGun.I.holdingGun() ? LocalGun.I.aimProgress() : 0f;
        // Smoothstep of the aim progress, always 0 when no gun is held. Examples: 0.5 stays 0.5
        // and 0.25 gives 0.156.
        return p * p * (3f - 2f * p);
    }

    // Own smoothed walk-bob amount, eased toward the horizontal speed while on the ground.
    private static float walkBob;
    private static float walkBobO;

    public static void tick() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) {
            return;
        }
        float target = (p.onGround() && !p.isDeadOrDying() && !p.isSwimming())
                ? Math.min(0.1f, (float) p.getDeltaMovement().horizontalDistance()) : 0f;
        // Keep last tick's value so walkBob(pt) can interpolate between ticks.
        walkBobO = walkBob;
        // Closes 40% of the gap each tick. Rising from 0 toward the 0.1 cap gives 0.04, then
        // 0.064, then 0.078.
        walkBob += (target - walkBob) * 0.4f;

        float s = aimEase();
        // Once reflection has failed, the field is never touched again, and sourceCut() stays
        // false.
        if (s <= 0f || reflectionFailed) {
            return;
        }
        try {
            if (bobField == null) {
                bobField = ClientAvatarState.class.getDeclaredField("bob");
                bobField.setAccessible(true);
            }
            ClientAvatarState as = p.avatarState();
            // Scale the vanilla bob down in proportion to the aim; a failure disables this path for good.
            bobField.setFloat(as, bobField.getFloat(as) * (1f - CUT * s));
        } catch (RuntimeException | ReflectiveOperationException e) {
            reflectionFailed = true;
        }
    }

    /** The walk-bob interpolated for the partial tick {@code pt}. */
    public static float walkBob(float pt) {
        return Mth.lerp(pt, walkBobO, walkBob);
    }

    /**
     * Fallback when the bob field could not be patched: undoes the vanilla bob rotation and translation
     * on the hand, then reapplies them scaled by {@code 1 - CUT * s}.
     */
    public static void correctHand(PoseStack pose, LocalPlayer p, float pt, float s) {
        // Nothing to correct when the source is already cut, the player is not aiming or bobView is off.
        if (sourceCut() || s <= 0f || !Minecraft.getInstance().options.bobView().get()) {
            return;
        }
        float d = p.avatarState().getBackwardsInterpolatedWalkDistance(pt);
        float c = p.avatarState().getInterpolatedBob(pt);
        float ph = d * Mth.PI;

        // These three steps undo the vanilla bob: its translate, Z-rotation and X-rotation are
        // inverted and applied in reverse order.
        pose.rotate(Axis.XP.rotationDegrees(-Math.abs(Mth.cos(ph - 0.2f) * c) * 5.0f));
        pose.rotate(Axis.ZP.rotationDegrees(-Mth.sin(ph) * c * 3.0f));
        pose.translate(-Mth.sin(ph) * c * 0.5f, Math.abs(Mth.cos(ph) * c), 0f);

        // Reapplies the bob in vanilla order at reduced strength. At full aim (s = 1) this is 0.06
        // of it.
        float extra = c * (1f - CUT * s);
        pose.translate(Mth.sin(ph) * extra * 0.5f, -Math.abs(Mth.cos(ph) * extra), 0f);
        pose.rotate(Axis.ZP.rotationDegrees(Mth.sin(ph) * extra * 3.0f));
        pose.rotate(Axis.XP.rotationDegrees(Math.abs(Mth.cos(ph - 0.2f) * extra) * 5.0f));
    }
}
