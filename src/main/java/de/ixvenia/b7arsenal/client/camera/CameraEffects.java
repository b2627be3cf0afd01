package de.ixvenia.b7arsenal.client.camera;

import de.ixvenia.b7arsenal.api.event.GunRecoilEvent;
import de.ixvenia.b7arsenal.client.state.LocalGun;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The player-camera feel layer: recoil kicks, shake, aim zoom and aim sensitivity.
 *
 * <p>Each shot adds a {@link Kick}: pitch and yaw curves sampled with {@link RecoilCurve}. Every frame the
 * summed curve values are compared with what was applied last frame and only the difference is added to
 * the player's rotation, so several kicks sum up. Finished kicks fold their end value into a settled
 * offset, which is dropped once no kick is left.
 *
 * <p>{@link GunRecoilEvent} is posted on every shot; its pitch and yaw scales multiply the gun's recoil.
 */
public final class CameraEffects {
    /**
     * The pitch curve uses times pt, values pv and tangents pm, and the yaw curve uses yt, yv and
     * ym. up and down scale the pitch only.
     */
    private record Kick(long start, float[] pt, float[] pv, float[] pm, float[] yt, float[] yv, float[] ym,
            float up, float down) {

        /** Pitch offset at time {@code now}, with the kick or return scale applied. */
        float pitch(long now) {
            return signed(RecoilCurve.eval(pt, pv, pm, now - start));
        }

        /** Negative values get the return scale, others the kick scale. */
        float signed(float v) {
            return v * (v < 0f ? down : up);
        }

        /** Yaw offset at time {@code now}. */
        float yaw(long now) {
            return RecoilCurve.eval(yt, yv, ym, now - start);
        }

        /** Whether both curves have run past their last key. */
        boolean done(long now) {
            // A kick is done only when it is past the last key of both curves.
            return now - start > RecoilCurve.last(pt) && now - start > RecoilCurve.last(yt);
        }
    }

    private static final List<Kick> KICKS = new ArrayList<>();
    /** Picks the key values inside each key's min..max range. */
    private static final RandomSource RANDOM = RandomSource.create();

    /** Sum of finished kicks, and the total offset applied to the player so far. */
    private static float settledPitch;
    private static float settledYaw;
    private static float appliedPitch;
    private static float appliedYaw;

    /** Brief camera shake for big recoil. */
    private static float shake;
    private static long shakeStart;

    /** Last computed world-camera FOV. */
    private static float lastFov = 70f;

    private CameraEffects() {
    }

    /** Adds the recoil kick of a shot and, for big recoil, a camera shake. */
    public static void kick(LocalPlayer p, ItemStack stack, GunDef def, GunStats st, boolean prone, float aimProgress) {
        GunRecoilEvent ev = NeoForge.EVENT_BUS.post(new GunRecoilEvent(p, stack));
        // The recoil-definition factor applies only while prone.
        float pitchAmt = st.recoilPitch * ev.pitchScale * (prone ? def.recoil.prone() : 1f);
        float yawAmt = st.recoilYaw * ev.yawScale * (prone ? def.recoil.prone() : 1f);

        float[][] pitchKeys = RecoilCurve.keys(def.recoil.pitch(), pitchAmt, CameraEffects::roll);
        float[][] yawKeys = RecoilCurve.keys(def.recoil.yaw(), yawAmt, CameraEffects::roll);
        float[] pt = pitchKeys[0], pv = pitchKeys[1], yt = yawKeys[0], yv = yawKeys[1];
        float peak = 0f;
        for (float v : pv) {
            peak = Math.max(peak, Math.abs(v));
        }
        // At most 49 kicks are kept, with the oldest removed first.
        if (KICKS.size() > 48) KICKS.remove(0);
        KICKS.add(new Kick(Util.getMillis(), pt, pv, RecoilCurve.tangents(pt, pv), yt, yv, RecoilCurve.tangents(yt, yv),
                st.recoilKickScale, st.recoilReturnScale));

        // Big recoil → brief shake on top of any still-decaying shake, scaled by the user's cameraShake.
        float shakeAmt = Mth.clamp((peak - 2.5f) / 6f, 0f, 1f)
                * (float) B7Config.num(B7Config.CLIENT.cameraShake, 1);
        if (shakeAmt > 0.01f) {
            // The earlier shake decays to the present time before the new amount is added. The
            // total is capped at 1.2.
            shake = Math.min(1.2f, Math.max(shake * decay(Util.getMillis() - shakeStart), 0f) + shakeAmt);
            shakeStart = Util.getMillis();
        }
    }

    /** A key's value: uniform in its [min, max] range, or the single value if only one is given. */
    private static float roll(float[] entry) {
        // An entry is {time, min, max} or {time, value}. An entry holding only a time yields 0.
        if (entry.length < 3) return entry.length >= 2 ? entry[1] : 0f;
        float a = Math.min(entry[1], entry[2]), b = Math.max(entry[1], entry[2]);
        return a + RANDOM.nextFloat() * (b - a);
    }

    /** Client frame hook: advance the active kicks and apply this frame's change to the player's rotation. */
    public static void frame(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null) {
            KICKS.clear();
            // Without a player, all recoil state is dropped so nothing is applied when a player
            // next appears.
            appliedPitch = appliedYaw = settledPitch = settledYaw = 0f;
            return;
        }
        // Skip when no kick is running and everything settled has already been applied.
        if (KICKS.isEmpty() && appliedPitch == settledPitch && appliedYaw == settledYaw) return;
        long now = Util.getMillis();

        // A finished kick folds its end value into the settled offset and is removed.
        float pitchSum = 0f, yawSum = 0f;
        // Iterate backwards so that removing an entry does not skip the next one.
        for (int idx = KICKS.size() - 1; idx >= 0; idx--) {
            Kick k = KICKS.get(idx);
            if (k.done(now)) {
                // The same signed scale as pitch() is used, so folding the kick causes no jump.
                settledPitch += k.signed(k.pv[k.pv.length - 1]);
                settledYaw += k.yv[k.yv.length - 1];
                KICKS.remove(idx);
            } else {
                pitchSum += k.pitch(now);
                yawSum += k.yaw(now);
            }
        }
        float targetPitch = settledPitch + pitchSum;
        float targetYaw = settledYaw + yawSum;

        // Apply only the change since last frame, so the player's own turning stays untouched.
        float dP = targetPitch - appliedPitch, dY = targetYaw - appliedYaw;
        appliedPitch = targetPitch;
        appliedYaw = targetYaw;
        // dP and dY were computed before this reset, so the last change is still applied. The
        // offset already in the rotation stays.
        if (KICKS.isEmpty()) {
            // No kick left: start from zero again.
            appliedPitch = appliedYaw = settledPitch = settledYaw = 0f;
        }
        if (dP != 0f) {
            // Positive recoil lowers xRot, which raises the view. The clamp to ±90 can shorten the
            // step, so xRotO follows the amount actually applied.
            float nx = Mth.clamp(p.getXRot() - dP, -90f, 90f);
            float applied = p.getXRot() - nx;
            p.setXRot(nx);
            p.xRotO -= applied; // keep the previous rotation in step so interpolation doesn't jump
        }
        if (dY != 0f) {
            p.setYRot(p.getYRot() + dY);
            p.yRotO += dY;
        }
    }

    /** Time constant of the shake decay in milliseconds. */
    private static final double SHAKE_TAU_MS = 110.0;

    private static float decay(long ms) {
        // Examples: 110 ms gives 0.37 and 330 ms gives 0.05.
        return (float) Math.exp(-ms / SHAKE_TAU_MS);
    }

    /** Adds the decaying shake to the world camera angles. */
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles ev) {
        if (shake <= 0.001f) return;
        long dt = Util.getMillis() - shakeStart;
        float amp = shake * decay(dt);
        // A faded shake is zeroed so later frames take the early return.
        if (amp < 0.003f) {
            shake = 0f;
            return;
        }
        float t = dt / 1000f;
        // Each axis uses a different frequency so the three do not swing in step.
        ev.setRoll(ev.getRoll() + amp * 1.6f * Mth.sin(t * 47f));
        ev.setPitch(ev.getPitch() + amp * 0.5f * Mth.sin(t * 61f + 1.3f));
        ev.setYaw(ev.getYaw() + amp * 0.35f * Mth.sin(t * 53f + 0.4f));
    }

    /** Eased aim-in blend 0 (hip) → 1 (aimed). */
    private static float aimEase() {
        float t = LocalGun.I.aimProgress();
        // Unlike zoomNow(), this does not check that a gun is held.
        return t * t * (3f - 2f * t);
    }

    /**
     * Current zoom (>1 = magnified): the gun's zoom for the selected zoom step, eased in with the aim.
     * 1 when no gun is held.
     */
    public static float zoomNow() {
        GunStats st = LocalGun.I.stats();
        if (st == null || !LocalGun.I.holdingGun()) return 1f;
        // The zoom is at least 1, so it never widens the view.
        float full = Math.max(1f, st.zoom(LocalGun.I.zoomIndex()));
        return 1f + (full - 1f) * aimEase();
    }

    /** Applies the current zoom to the world FOV and remembers the result for {@link #lastFov()}. */
    public static void computeFov(ViewportEvent.ComputeFov ev) {
        float zoom = zoomNow();
        if (zoom > 1.0005f) {
            double half = Math.toRadians(ev.getFOV()) * 0.5;
            // The zoom divides the tangent of the half-angle. For example, 70° at zoom 2 gives
            // atan(tan 35° / 2) × 2 ≈ 38.6°.
            ev.setFOV((float) Math.toDegrees(2.0 * Math.atan(Math.tan(half) / zoom)));
        }
        // The FOV is recorded whether or not zoom changed it.
        lastFov = ev.getFOV();
    }

    public static float lastFov() {
        return lastFov;
    }

    /**
     * While aiming, eases the FOV modifier toward 1 so other FOV changes fade out as the aim completes.
     * Only when the FOV effects option is on.
     */
    public static void fovModifier(ComputeFovModifierEvent ev) {
        if (!LocalGun.I.holdingGun() || !B7Config.on(B7Config.CLIENT.fovEffects, true)) {
            return;
        }
        float progress = aimEase();
        if (progress <= 0f) {
            return;
        }
        ev.setNewFovModifier(Mth.lerp(progress, ev.getNewFovModifier(), 1f));
    }

    /** Eases mouse sensitivity down as the aim-in completes. */
    public static void playerTurn(CalculatePlayerTurnEvent ev) {
        if (!LocalGun.I.holdingGun()) return;
        float aim = aimEase();
        if (aim <= 0f) return;
        // Target factor is the configured aim sensitivity divided by the full zoom; it is applied on
        // vanilla's cubed sensitivity curve (s * 0.6 + 0.2), hence the cube root.
        float cut = Mth.lerp(aim, 1f, (float) B7Config.num(B7Config.CLIENT.aimSensitivity, 1) / zoomNowFull());
        double s = ev.getMouseSensitivity();
        // Example: s = 0.5 gives a base of 0.5. A cut of 0.125 has cube root 0.5, giving (0.25 −
        // 0.2) / 0.6 ≈ 0.083. The floor of 0.01 keeps the cube root positive.
        ev.setMouseSensitivity(((s * 0.6 + 0.2) * Math.cbrt(Math.max(0.01, cut)) - 0.2) / 0.6);
    }

    private static float zoomNowFull() {
        GunStats st = LocalGun.I.stats();
        // This uses the full zoom, not the eased value, so the sensitivity target does not depend
        // on aim progress twice.
        return st == null ? 1f : Math.max(1f, st.zoom(LocalGun.I.zoomIndex()));
    }

    public static void reset() {
        // lastFov is left as it is.
        KICKS.clear();
        appliedPitch = appliedYaw = settledPitch = settledYaw = 0f;
        shake = 0f;
    }
}
