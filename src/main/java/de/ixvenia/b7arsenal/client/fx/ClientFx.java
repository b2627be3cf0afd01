package de.ixvenia.b7arsenal.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.render.FirstPersonRenderer;
import de.ixvenia.b7arsenal.client.render.GunAssets;
import de.ixvenia.b7arsenal.client.render.GunDisplay;
import de.ixvenia.b7arsenal.client.render.GunVisual;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.net.ShotFxS2C;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Client-side visual layer for shots: the <b>immediate local</b> version (muzzle flash fires this
 * very frame on click, independent of server timing) and the <b>server broadcast</b> version for
 * other shooters (with an approximate muzzle position). Heavy rendering lives in {@link FxWorld} and
 * {@link FxFirstPerson}.
 */
public final class ClientFx {
    private ClientFx() {}

    public static void localShot(Player player, ItemStack gun, float yaw, float pitch, long seed, int pellets, int flags) {
        // NaN means the effective spread is unknown, so the tracer branch falls back to the
        // definition's standing spread, or zero for single-pellet guns.
        localShot(player, gun, yaw, pitch, seed, pellets, flags, Float.NaN);
    }

    /** Local shot fx that matches the shot down to the individual pellet (effective spread known from the net result). */
    public static void localShot(Player player, ItemStack gun, float yaw, float pitch, long seed, int pellets, int flags, float spreadDeg) {
        try {
            GunDef def = Defs.gun(gun);
            GunVisual visual = def == null ? null : GunAssets.gun(def.id);
            GunDisplay d = visual == null ? null : visual.display;
            boolean suppressed = (flags & ShotFxS2C.SILENCED) != 0;
            boolean lastShot = (flags & ShotFxS2C.LAST_ROUND) != 0;
            double now = GunAnimator.now();

            GunAnimator.play(player, lastShot ? "shoot_last" : "shoot", -1f);
            GunSounds.fireLocal(player, d, def, suppressed);
            // clamped so a zero recoil amp still gives a minimal kick
            float rp = def == null || def.recoil.pitch().length <= 0 ? 1f
                : Math.max(Math.abs(def.recoil.pitch()[0][1]), Math.abs(def.recoil.pitch()[0][2]));
            // Example: a first-row recoil magnitude of 4.4 gives 2.0; 0 gives the 0.35 floor; 8 is
            // capped at 2.4. A gun with no recoil rows uses 1, which gives about 0.45.
            kickAmp = Math.max(0.35f, Math.min(2.4f, rp / 2.2f));
            // Random roll direction in [-0.3, 0.3), fixed for the whole kick.
            kickSide = (float) (Math.random() - .5) * 0.6f;
            kickStart = now;

            // The first-person muzzle point is used only if the viewmodel was drawn within the
            // last 0.25 s. Otherwise the third-person approximation is used.
            boolean fp = Minecraft.getInstance().options.getCameraType().isFirstPerson()
                && now - FirstPersonRenderer.lastFrame < 0.25;
            Vec3 muz = fp ? worldFromView(FirstPersonRenderer.MUZZLE_CS) : approxMuzzle(player, visual);

            if (!suppressed && on(B7Config.CLIENT.muzzleFlash)) {
                if (fp) FxFirstPerson.flash(now, flashKind(d, def), d == null ? 1f : d.flashSize());
                else FxWorld.flash(muz, player.getViewVector(1), now, flashKind(d, def), d == null ? 1f : d.flashSize());
            }
            FxWorld.muzzleSmoke(muz, player.getViewVector(1), suppressed);
            // ejection from the chamber (screen-bound in first person)
            String shellMat = d == null ? "rifle" : d.shell();
            if (def != null && def.shell != null && !"none".equals(shellMat) && on(B7Config.CLIENT.shellCasings)
                && def.action != GunDef.Action.MANUAL) {
                if (fp) FxFirstPerson.shell(now, def, shellMat);
                else FxWorld.shell(approxEject(player), player.getYRot(), def, shellMat, now);
            }
            if ((flags & ShotFxS2C.TRACER) != 0 && on(B7Config.CLIENT.tracers) && def != null) {
                // per-pellet from the actual seed/spread - identical to the broadcast on
                // other clients, but instant for the shooter (no round trip)
                float spread = Float.isNaN(spreadDeg) ? (pellets > 1 ? def.spread.stand() : 0f) : spreadDeg;
                Vector3f d3 = new Vector3f();
                // At least one tracer is drawn even if pellets is zero or negative.
                for (int i = 0; i < Math.max(1, pellets); i++) {
                    Pellets.dir(yaw, pitch, spread, seed, i, d3);
                    FxWorld.tracer(muz, d3, def, now);
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure in the fx is logged under the "fx:local" key and never
            // propagates out of this method.
            GunAssets.warnOnce("fx:local", "local shot fx failed: {}", e.toString());
        }
    }

    /** Manually ejected casings (bolt-action) originate from the ejection chute. */
    public static void manualEject(LivingEntity shooter, ItemStack gun) {
        GunDef def = Defs.gun(gun);
        if (def == null || def.shell == null || def.action != GunDef.Action.MANUAL || !on(B7Config.CLIENT.shellCasings)) return;
        GunVisual visual = GunAssets.gun(def.id);
        String mat = visual == null ? "rifle" : visual.display.shell();
        if ("none".equals(mat)) return;
        double now = GunAnimator.now();
        Minecraft mc = Minecraft.getInstance();
        // Only the own player in a recently rendered first-person view gets the camera-space
        // casing. Anyone else gets a world casing, and only within 48 blocks.
        if (shooter == mc.player && mc.options.getCameraType().isFirstPerson()
            && now - FirstPersonRenderer.lastFrame < 0.25) FxFirstPerson.shell(now, def, mat);
        else if (mc.player != null && shooter.distanceToSqr(mc.player) < 48 * 48)
            FxWorld.shell(approxEject(shooter), shooter.getYRot(), def, mat, now);
    }

    /** Empty trigger pull on a remote player. */
    public static void dryFireAt(LivingEntity shooter, ItemStack gun) {
        GunDef def = Defs.gun(gun);
        GunVisual visual = def == null ? null : GunAssets.gun(def.id);
        GunSounds.dry(shooter, visual == null ? null : visual.display);
    }

    /** Empty trigger pull on the own player. */
    public static void dryFire(Player player, ItemStack gun) {
        GunDef def = Defs.gun(gun);
        GunVisual visual = def == null ? null : GunAssets.gun(def.id);
        GunSounds.dry(player, visual == null ? null : visual.display);
    }

    /** <b>Broadcast path for other</b> clients; the shooter sees {@link #localShot} instead. */
    public static void onShotFx(ShotFxS2C p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        try {
            Entity shooter = mc.level.getEntity(p.shooterId());
            // A shooter that is not loaded yet (null) still gets the fx, but from the packet
            // origin.
            if (shooter != null && shooter == mc.player) return; // own shot already shown instantly
            GunDef def = Defs.gun(p.gun());
            GunVisual visual = GunAssets.gun(p.gun());
            GunDisplay d = visual == null ? null : visual.display;
            boolean suppressed = (p.flags() & ShotFxS2C.SILENCED) != 0;
            double now = GunAnimator.now();
            Vec3 origin = new Vec3(p.x(), p.y(), p.z());
            // Note the argument order: pitch first, then yaw.
            Vec3 look = Vec3.directionFromRotation(p.pitch(), p.yaw());
            if (shooter instanceof LivingEntity le && GunStacks.isGun(le.getMainHandItem()))
                GunAnimator.play(le, (p.flags() & ShotFxS2C.LAST_ROUND) != 0 ? "shoot_last" : "shoot", -1f);
            // Without a living shooter entity, the muzzle is placed 0.6 blocks ahead of the packet
            // origin along the look direction.
            Vec3 muz = shooter instanceof LivingEntity sh ? approxMuzzle(sh, visual) : origin.add(look.scale(0.6));
            GunSounds.fireRemote(muz, d, def, suppressed);
            if (!suppressed && on(B7Config.CLIENT.muzzleFlash)) FxWorld.flash(muz, look, now, flashKind(d, def), d == null ? 1f : d.flashSize());
            FxWorld.muzzleSmoke(muz, look, suppressed);
            // ejection from the approximate third-person port of the shooter
            String shellMat = d == null ? "rifle" : d.shell();
            if (shooter != null && def != null && def.shell != null && !"none".equals(shellMat) && on(B7Config.CLIENT.shellCasings)
                && def.action != GunDef.Action.MANUAL && shooter.distanceToSqr(mc.player) < 48 * 48)
                FxWorld.shell(approxEject(shooter), shooter.getYRot(), def, shellMat, now);
            Vector3f dir = new Vector3f();
            // The loop runs at least once, so the flyby below is never skipped.
            int pellets = Math.max(1, p.pellets());
            for (int i = 0; i < pellets; i++) {
                Pellets.dir(p.yaw(), p.pitch(), p.spread(), p.seed(), i, dir);
                if ((p.flags() & ShotFxS2C.TRACER) != 0 && on(B7Config.CLIENT.tracers) && def != null) FxWorld.tracer(muz, dir, def, now);
                // The whizz-by uses pellet 0's direction, even when tracers are off.
                if (i == 0) FxWorld.flyby(muz, dir, def, now); // whizz-by once per shot
            }
        } catch (RuntimeException e) {
            GunAssets.warnOnce("fx:shot", "shot fx failed: {}", e.toString());
        }
    }

    public static void onImpactFx(ImpactFxS2C p) {
        try {
            for (ImpactFxS2C.Impact i : p.impacts()) FxWorld.impact(i);
        } catch (RuntimeException e) {
            GunAssets.warnOnce("fx:impact", "impact fx failed: {}", e.toString());
        }
    }

    // --- own-shot camera kick, driven from recoil amp ---
    private static double kickStart = -1e9;
    private static float kickAmp, kickSide;
    /**
     * viewKick returns these shared arrays. KICK is overwritten on every call, and KICK_ZERO must
     * never be written.
     */
    private static final float[] KICK = new float[3], KICK_ZERO = new float[3];

    /** dpitch, dyaw, droll for this frame: sharp snap followed by an exponential decay. */
    public static float[] viewKick(double now, float adsF) {
        float t = (float) (now - kickStart);
        // A kick lasts 0.6 s. The initial kickStart of -1e9 means no kick before the first shot.
        if (t < 0 || t > 0.6f) return KICK_ZERO;
        float env = (float) Math.exp(-t * 14.0);
        float bounce = 1 - (float) Math.exp(-t * 90.0); // near-instant snap
        // An adsF of 1 cuts the kick by 45%.
        float amp = kickAmp * (1 - adsF * 0.45f);
        KICK[0] = amp * 2.2f * bounce * env;                              // pitch up
        // Yaw decays faster than pitch. Example at t = 0.05 s: bounce ≈ 0.989, env ≈ 0.497, yaw
        // decay ≈ 0.577.
        KICK[1] = amp * 3.2f * bounce * (float) Math.exp(-t * 11.0);      // fast decay
        KICK[2] = kickSide * amp * bounce * env;
        return KICK;
    }

    // --- first-person section ---

    public static void renderFirstPerson(PoseStack ps, SubmitNodeCollector c, GunVisual v, GunDef def, Matrix4f basisCs, boolean muzzleUp, int light) {
        FxFirstPerson.render(ps, c, v, basisCs, muzzleUp, light);
    }

    public static void renderWorld(SubmitCustomGeometryEvent ev) {
        FxWorld.render(ev);
    }

    public static void tick() {
        FxWorld.tick();
        FxFirstPerson.tick();
    }

    // --- helpers ---

    static boolean on(ModConfigSpec.BooleanValue b) {
        return B7Config.on(b, true);
    }

    /** Flash sprite name: the file name of the display's flash texture, otherwise chosen by gun category. */
    static String flashKind(@Nullable GunDisplay d, @Nullable GunDef def) {
        if (d != null && d.flashTexture() != null) {
            String p = d.flashTexture().getPath();
            // Example: "textures/fx/flash_big.png" gives "flash_big". A path with no slash, or no
            // extension after the last slash, falls through to the category choice.
            int s = p.lastIndexOf('/'), dot = p.lastIndexOf('.');
            if (s >= 0 && dot > s) return p.substring(s + 1, dot);
        }
        if (def == null) return "flash_rifle";
        return switch (def.category) {
            case "pistol", "smg" -> "flash_pistol";
            case "shotgun" -> "flash_shotgun";
            case "sniper", "launcher", "mg" -> "flash_big";
            default -> "flash_rifle";
        };
    }

    /** View space (centimetres, camera-relative) -> world position. */
    static Vec3 worldFromView(Vector3f viewCS) {
        Minecraft mc = Minecraft.getInstance();
        Camera cam = mc.gameRenderer.mainCamera();
        // x/y were computed for the 70° design FOV - compensate for the current FOV
        float desFov = 70f;
        // Example: at a 90° FOV, comp = tan 45° / tan 35° ≈ 1.43. Only x and y are scaled; depth
        // stays.
        float curFov = mc.options.fov().get();
        float comp = (float) (Math.tan(Math.toRadians(curFov) * 0.5) / Math.tan(Math.toRadians(desFov) * 0.5));
        // 0.01 converts centimetres to blocks before rotating into world orientation.
        Vector3f p = new Vector3f(viewCS.x * comp, viewCS.y * comp, viewCS.z).mul(0.01f)
            .rotate(cam.rotation());
        Vec3 eye = cam.position();
        return new Vec3(eye.x + p.x, eye.y + p.y, eye.z + p.z);
    }

    /** Approximate world muzzle position for third person, from the viewmodel rest pose. */
    static Vec3 approxMuzzle(Entity shooter, @Nullable GunVisual v) {
        Vec3 look = shooter.getViewVector(1f);
        // Horizontal right vector, perpendicular to the look direction with y dropped.
        Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
        // Example: restMuzzle.z = -60 and restHandR.z = -10 give (60 - 10) * 0.01 + 0.25 = 0.75
        // blocks. The result never drops below 0.25.
        float ahead = v == null ? 0.6f : Math.max(0.25f, (-v.restMuzzle.z() + v.restHandR.z()) * 0.01f + 0.25f);
        return shooter.getEyePosition().add(look.scale(ahead)).add(right.scale(0.22)).add(0, -0.2, 0);
    }

    /** Approximate ejection port for casings in third person. */
    static Vec3 approxEject(Entity shooter) {
        Vec3 look = shooter.getViewVector(1f);
        Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
        return shooter.getEyePosition().add(look.scale(0.35)).add(right.scale(0.3)).add(0, -0.25, 0);
    }
}
