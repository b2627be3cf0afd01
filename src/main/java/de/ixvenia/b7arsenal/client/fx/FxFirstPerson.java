package de.ixvenia.b7arsenal.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.model.GeoDraw;
import de.ixvenia.b7arsenal.client.render.FirstPersonRenderer;
import de.ixvenia.b7arsenal.client.render.GunAssets;
import de.ixvenia.b7arsenal.client.render.GunVisual;
import de.ixvenia.b7arsenal.core.data.GunDef;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * First-person effects in camera space:
 * <ul>
 *   <li>the muzzle flash at the muzzle point along the muzzle direction;</li>
 *   <li>casings ejected from the chamber with material-dependent momentum
 * ({@link de.ixvenia.b7arsenal.core.data.GunDef.Shell}), oriented by the gun rotation.</li>
 * </ul>
 * Everything is drawn relative to the basis matrix, so the whole effect follows the camera.
 */
final class FxFirstPerson {
    private FxFirstPerson() {}

    // --- muzzle flash (one shot) ---
    static final float FLASH_TIME = 0.05f;
    /**
     * Starting far in the past keeps the flash hidden until the first shot.
     */
    private static double flashAt = -1e9;
    private static String flashKind = "flash_rifle";
    private static float flashSize = 1f, flashRoll;
    private static int flashFrame;

    static void flash(double now, String kind, float size) {
        flashAt = now;
        flashKind = kind;
        flashSize = size;
        flashRoll = (float) (Math.random() * Math.PI * 2);
        // Random frame index, passed to the texture's uv lookup so consecutive flashes differ.
        flashFrame = (int) (Math.random() * 1000);
    }

    // --- casings in flight (ring buffer) ---
    private static final int N = 24;
    private static final float[] px = new float[N], py = new float[N], pz = new float[N];
    private static final float[] vx = new float[N], vy = new float[N], vz = new float[N];
    private static final float[] ax = new float[N], ay = new float[N], az = new float[N];
    private static final float[] rx = new float[N], ry = new float[N], rz = new float[N];
    private static final float[] sx = new float[N], sy = new float[N], sz = new float[N];
    private static final float[] age = new float[N], life = new float[N];
    private static final boolean[] alive = new boolean[N], sounded = new boolean[N];
    private static final String[] type = new String[N];
    private static final Quaternionf[] base = new Quaternionf[N];
    private static int next;
    private static double lastRender = -1;

    static {
        for (int i = 0; i < N; i++) base[i] = new Quaternionf();
    }

    /** Ejects a casing with the material momentum. velocity=m/s, accel=m/s², spin=deg/s in camera space. */
    static void shell(double now, GunDef def, String mat) {
        int i = next;
        next = (next + 1) % N;
        GunDef.Shell s = def.shell;
        Quaternionf basis = FirstPersonRenderer.GUN_ROT_CS;
        // random spread on top of the material momentum
        Vector3f v = new Vector3f(s.velocity()[0] + rnd(s.random()[0]), s.velocity()[1] + rnd(s.random()[1]), s.velocity()[2] + rnd(s.random()[2]))
            .mul(100f).rotate(basis);
        Vector3f a = new Vector3f(s.accel()[0], s.accel()[1], s.accel()[2]).mul(100f).rotate(basis);
        // A near-zero acceleration falls back to 9.8 m/s² downward, set after the rotation so it
        // is straight down in camera space.
        if (a.lengthSquared() < 1) a.set(0, -980, 0);
        Vector3f p = FirstPersonRenderer.EJECT_CS;
        // Components are copied so that integration never mutates the shared EJECT_CS vector.
        px[i] = p.x;
        py[i] = p.y;
        pz[i] = p.z;
        vx[i] = v.x;
        vy[i] = v.y;
        vz[i] = v.z;
        ax[i] = a.x;
        ay[i] = a.y;
        az[i] = a.z;
        rx[i] = 0;
        ry[i] = 0;
        rz[i] = 0;
        sx[i] = s.spin()[0];
        sy[i] = s.spin()[1];
        sz[i] = s.spin()[2];
        age[i] = 0;
        // Lifetime is clamped to 0.3–1.2 s.
        life[i] = Math.max(0.3f, Math.min(1.2f, s.life()));
        alive[i] = true;
        sounded[i] = false;
        type[i] = mat;
        // A copy of the gun rotation at ejection. Later gun movement does not turn casings already
        // in flight.
        base[i].set(basis);
    }

    private static float rnd(float a) {
        return (float) ((Math.random() * 2 - 1) * a);
    }

    /** Casing drop sound for the first-person ejection (world ejection comes from {@link FxWorld}). */
    static void tick() {
        for (int i = 0; i < N; i++) {
            if (!alive[i] || sounded[i]) continue;
            // Age advances only in render, so the sound waits on drawn frames. A casing whose life
            // is under 0.5 s dies before this point and never sounds.
            if (age[i] < 0.5f) continue; // once the casing has been in flight for half a second
            sounded[i] = true;
            Minecraft mc = Minecraft.getInstance();
            // the player's position is a sufficient proxy for the casing position
            if (mc.player != null)
                GunSounds.casing(mc.player.position(), null, "shotgun".equals(type[i]));
        }
    }

    /** Renders casings and flash via SubmitCustomGeometry; the basis matrix places them in the viewmodel space. */
    static void render(PoseStack ps, SubmitNodeCollector c, GunVisual v, Matrix4f basis, boolean muzzleUp, int light) {
        double now = GunAnimator.now();
        // dt is clamped to [0, 0.1] s and is 0 on the first frame, so a stall cannot fling casings
        // far. Casings freeze while first person isn't rendered.
        float dt = lastRender < 0 ? 0 : (float) Math.max(0, Math.min(0.1, now - lastRender));
        lastRender = now;

        for (int i = 0; i < N; i++) {
            if (!alive[i]) continue;
            if ((age[i] += dt) > life[i]) {
                alive[i] = false;
                continue;
            }
            // integrate velocity, position and spin
            vx[i] += ax[i] * dt;
            vy[i] += ay[i] * dt;
            vz[i] += az[i] * dt;
            px[i] += vx[i] * dt;
            py[i] += vy[i] * dt;
            pz[i] += vz[i] * dt;
            rx[i] += sx[i] * dt;
            ry[i] += sy[i] * dt;
            rz[i] += sz[i] * dt;
            submitShell(ps, c, basis, i, light);
        }
        float t = (float) (now - flashAt);
        // No flash is drawn while the muzzle points up.
        if (t >= 0 && t < FLASH_TIME && !muzzleUp) submitFlash(ps, c, basis, t);
    }

    private static void submitShell(PoseStack ps, SubmitNodeCollector c, Matrix4f basis, int i, int light) {
        // base orientation, then roll (Z), yaw (Y) and pitch (X)
        Matrix4f m = new Matrix4f(basis).translate(px[i], py[i], pz[i])
            .rotate(base[i])
            .rotateZ((float) Math.toRadians(rz[i]))
            .rotateY((float) Math.toRadians(ry[i]))
            .rotateX((float) Math.toRadians(rx[i]));
        FxShells.submit(ps, c, type[i], m, light);
    }

    private static void submitFlash(PoseStack ps, SubmitNodeCollector c, Matrix4f basis, float age) {
        GunAssets.FxTex t = GunAssets.fx(flashKind);
        float base = switch (flashKind) {
            case "flash_suppressed" -> 5f;
            case "flash_pistol" -> 8f;
            case "flash_big" -> 21f;
            case "flash_shotgun" -> 17f;
            default -> 13f;
        };
        // Shrinks to 65% by the end. Example: the default kind at size 1 goes from 13 to 8.45.
        float s = base * flashSize * (1f - age / FLASH_TIME * 0.35f); // shrinks over its lifetime
        Vector3f mp = new Vector3f(FirstPersonRenderer.MUZZLE_CS);
        Vector3f d = new Vector3f(FirstPersonRenderer.MUZZLE_DIR_CS);
        float[] full = t.uv(flashFrame, 0), glow = t.uv(flashFrame, 1);
        // random-rolled full card facing the view + two cards rolling around the shot axis
        Vector3f center = new Vector3f(d).mul(s * 0.25f).add(mp);
        float hw = s * 0.5f, cr = (float) Math.cos(flashRoll), sr = (float) Math.sin(flashRoll);
        // The card lies in the view plane at the centre's depth, as a square of half-width hw
        // rotated by flashRoll.
        float[] facing = { center.x - cr * hw + sr * hw, center.y - sr * hw - cr * hw, center.z,
            center.x + cr * hw + sr * hw, center.y + sr * hw - cr * hw, center.z,
            center.x + cr * hw - sr * hw, center.y + sr * hw + cr * hw, center.z,
            center.x - cr * hw - sr * hw, center.y - sr * hw + cr * hw, center.z };
        Vector3f side = new Vector3f(d).cross(0, 1, 0);
        // Falls back to the x axis when the muzzle direction is parallel to y, where the cross
        // product vanishes.
        if (side.lengthSquared() < 1e-4f) side.set(1, 0, 0);
        side.normalize().rotateAxis(flashRoll, d.x, d.y, d.z);
        Vector3f up = new Vector3f(d).cross(side).normalize();
        // two crossed cards along the barrel; a multi-row texture uses its second row at full width
        boolean fan = t.rows() > 1;
        // A fan card is as wide as it is long. Otherwise the width is 38% of s.
        float length = s * 1.5f, fw = fan ? length : (s * 0.38f);
        float[] arm1 = plane(mp, d, side, length, fw, fan), arm2 = plane(mp, d, up, length, fw, fan);
        Matrix4f mat = new Matrix4f(basis);
        float[] lenU = fan ? glow : full;
        c.submitCustomGeometry(ps, RenderTypes.eyes(t.id()), (pose, ce) -> {
            // The basis is captured by copy and applied at submit time on top of the collector's
            // pose.
            Matrix4f q = new Matrix4f(pose.pose()).mul(mat);
            int w = 0xFFFFFFFF, l = 15728880, ov = OverlayTexture.NO_OVERLAY; // full bright
            GeoDraw.quad(q, ce, facing, full[0], full[1], full[2], full[3], w, l, ov, 0, 0, 1);
            GeoDraw.quad(q, ce, arm1, lenU[0], lenU[1], lenU[2], lenU[3], w, l, ov, 0, 0, 1);
            GeoDraw.quad(q, ce, arm2, lenU[0], lenU[1], lenU[2], lenU[3], w, l, ov, 0, 0, 1);
        });
    }

    /** Quad `len` along `d`, `w` wide across `side`. Fan: vertex order rotated so the texture runs across. */
    static float[] plane(Vector3f mp, Vector3f d, Vector3f side, float len, float w, boolean fan) {
        float hs = w * 0.5f;
        float ax = mp.x - side.x * hs, ay = mp.y - side.y * hs, az = mp.z - side.z * hs;
        float bx = mp.x + side.x * hs, by = mp.y + side.y * hs, bz = mp.z + side.z * hs;
        float cx = bx + d.x * len, cy = by + d.y * len, cz = bz + d.z * len;
        float dx = ax + d.x * len, dy = ay + d.y * len, dz = az + d.z * len;
        // Fan order starts at b, so the texture's u axis runs across the barrel instead of along
        // it.
        return fan ? new float[] { bx, by, bz, cx, cy, cz, dx, dy, dz, ax, ay, az }
                   : new float[] { ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz };
    }
}
