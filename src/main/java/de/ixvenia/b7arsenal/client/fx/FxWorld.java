/*
 * Client-side world effects kept in static parallel arrays: tracers, muzzle flashes, ejected shell
 * casings, bullet flyby sounds and impact decals, plus vanilla particles and sounds for impacts
 * and muzzle smoke. Each kind has a fixed slot count and a write cursor that wraps, so a new spawn
 * overwrites the oldest slot whether or not it is still alive. Spawn methods record a start time,
 * and render() later expires slots against GunAnimator.now(), advances the shell simulation by the
 * frame delta and submits camera-relative geometry. tick() only plays flyby sounds once their
 * arrival time has passed. The now values passed to tracer, flash and flyby must come from the
 * same clock as GunAnimator.now(), or ages and expiry are wrong.
 */
package de.ixvenia.b7arsenal.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.ixvenia.b7arsenal.client.anim.GunAnimator;
import de.ixvenia.b7arsenal.client.render.GunAssets;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Render-side world effects, each a fixed ring buffer so nothing can leak:
 * tracers drawn as camera-facing strips between the spawn point and the
 * bullet's position at the local draw time; billboard flashes; ejected
 * shells posed by a full local transform; bullets passing the local
 * player's ear; impact decals; and a few muzzle smoke particles.
 */
final class FxWorld {
    /**
     * Holds only static state, so it is never instantiated.
     */
    private FxWorld() {}

    /**
     * Time of the previous render call; the value -1 marks that no frame has run yet, which makes
     * the first frame's shell step zero.
     */
    private static double lastRender = -1;

    // --- tracers ------------------------------------------------------------
    private static final int NT = 256;
    /**
     * Tracer spawn point in world coordinates, kept as doubles so large world positions keep their
     * precision before the camera is subtracted.
     */
    private static final double[] tox = new double[NT], toy = new double[NT], toz = new double[NT];
    /**
     * Tracer direction; render multiplies it by the distance travelled, so its length scales how
     * far the drawn bolt moves.
     */
    private static final float[] tdx = new float[NT], tdy = new float[NT], tdz = new float[NT];
    /**
     * Speed in blocks per second and lifetime in seconds, both clamped at spawn.
     */
    private static final float[] tspd = new float[NT], tlife = new float[NT];
    private static final double[] tt0 = new double[NT];
    private static final int[] tcol = new int[NT];
    private static final boolean[] talive = new boolean[NT];
    /**
     * Next slot to write; it wraps modulo NT.
     */
    private static int tnext;

    /**
     * Writes the tracer into the slot at the cursor, so the 257th live tracer replaces the first.
     * Speed is clamped to 60..420 (500 becomes 420) and life to 0.15..2.5 (0.1 becomes 0.15). The
     * OR forces a fully opaque alpha byte, so 0x33FFAA is stored as 0xFF33FFAA.
     */
    static void tracer(Vec3 origin, Vector3f dir, GunDef def, double now) {
        int i = tnext;
        tnext = (tnext + 1) % NT;
        tox[i] = origin.x; toy[i] = origin.y; toz[i] = origin.z;
        tdx[i] = dir.x; tdy[i] = dir.y; tdz[i] = dir.z;
        tspd[i] = Math.max(60f, Math.min(420f, def.projectile.speed()));
        tlife[i] = Math.max(0.15f, Math.min(2.5f, def.projectile.life()));
        tt0[i] = now;
        tcol[i] = 0xFF000000 | def.tracerColor;
        talive[i] = true;
    }

    // --- flashes ------------------------------------------------------------
    private static final int NF = 48;
    /**
     * Flash position and spawn direction; render nudges the sprite along the direction by 0.3 of
     * its size.
     */
    private static final double[] fx = new double[NF], fy = new double[NF], fz = new double[NF];
    private static final double[] ft0 = new double[NF];
    private static final float[] fdx = new float[NF], fdy = new float[NF], fdz = new float[NF];
    private static final float[] fsize = new float[NF];
    /**
     * Random roll in radians, fixed per flash so the sprite does not spin while it lives.
     */
    private static final float[] froll = new float[NF];
    /**
     * Flash texture key; render also picks the base size from it.
     */
    private static final String[] fkind = new String[NF];
    private static final boolean[] falive = new boolean[NF];
    private static int fnext;

    /**
     * Flashes last 0.05 seconds in render; scale multiplies the per-kind base size.
     */
    static void flash(Vec3 origin, Vec3 dir, double now, String kind, float scale) {
        int i = fnext;
        fnext = (fnext + 1) % NF;
        fx[i] = origin.x; fy[i] = origin.y; fz[i] = origin.z;
        fdx[i] = (float) dir.x; fdy[i] = (float) dir.y; fdz[i] = (float) dir.z;
        ft0[i] = now;
        fkind[i] = kind;
        fsize[i] = scale;
        froll[i] = (float) (Math.random() * Math.PI * 2);
        falive[i] = true;
    }

    // A few vanilla smoke particles at the muzzle: one when a shell is
    // ejected, two otherwise.
    static void muzzleSmoke(Vec3 o, Vec3 dir, boolean shell) {
        ClientLevel level = Minecraft.getInstance().level;
        // Skips when there is no client level or when the impactParticles setting is off; muzzle
        // smoke shares that switch with the impact particles.
        if (level == null || !B7Config.on(B7Config.CLIENT.impactParticles, true)) return;
        int n = shell ? 1 : 2;
        for (int k = 0; k < n; k++) {
            // Particles start 0.05 blocks ahead of the muzzle and drift mostly along the shot,
            // with x and z jitter of at most ±0.005 and a small upward push.
            level.addParticle(ParticleTypes.SMOKE,
                    o.x + dir.x * 0.05, o.y + dir.y * 0.05, o.z + dir.z * 0.05,
                    dir.x * 0.04 + (Math.random() - 0.5) * 0.01,
                    0.015 + dir.y * 0.03,
                    dir.z * 0.04 + (Math.random() - 0.5) * 0.01);
        }
    }

    // --- shells -------------------------------------------------------------
    private static final int NS = 96;
    private static final double[] sx = new double[NS], sy = new double[NS], sz = new double[NS];
    private static final float[] svx = new float[NS], svy = new float[NS], svz = new float[NS];
    private static final float[] srx = new float[NS], sry = new float[NS], srz = new float[NS]; // euler degrees
    private static final float[] ssx = new float[NS], ssy = new float[NS], ssz = new float[NS]; // spin deg/s (LOCAL axes)
    /**
     * Age grows by the clamped frame delta, not by wall time, so a long stall advances a shell by
     * at most 0.1 seconds.
     */
    private static final float[] sage = new float[NS], slife = new float[NS];
    /**
     * Spawn yaw, used both to rotate the ejection velocity and to orient the model in render.
     */
    private static final float[] syaw = new float[NS];
    /**
     * Bounce count; physics stops once it reaches 3.
     */
    private static final int[] sbounce = new int[NS];
    private static final String[] stype = new String[NS];
    private static final boolean[] salive = new boolean[NS];
    private static int snext;

    /** Spawns an ejected casing; the shell's jittered ejection velocity is
     *  rotated by the spawn-time yaw. */
    static void shell(Vec3 origin, float yawDeg, GunDef def, String type, double now) {
        // Claims the next slot, overwriting whatever casing was there.
        int i = snext;
        snext = (snext + 1) % NS;
        GunDef.Shell s = def.shell;
        double yaw = Math.toRadians(yawDeg);
        // Each axis gets its configured velocity plus uniform jitter within ±the configured random
        // range.
        float mx = s.velocity()[0] + jitter(s.random()[0]);
        float my = s.velocity()[1] + jitter(s.random()[1]);
        float mz = s.velocity()[2] + jitter(s.random()[2]);
        // The local x/z velocity is turned by the yaw with y left as is. At yaw 0 the result is
        // (-mx, my, -mz); at yaw 90 it is (mz, my, -mx).
        double sinY = -Math.sin(yaw), cosY = Math.cos(yaw);
        svx[i] = (float) (mx * (-cosY) - mz * sinY);
        svy[i] = my;
        svz[i] = (float) (mx * sinY + mz * (-cosY));
        sx[i] = origin.x; sy[i] = origin.y; sz[i] = origin.z;
        // Tumble starts from zero, and the spin rates are copied per shell so bounce damping does
        // not touch the GunDef.
        srx[i] = 0; sry[i] = 0; srz[i] = 0;
        ssx[i] = s.spin()[0]; ssy[i] = s.spin()[1]; ssz[i] = s.spin()[2];
        sage[i] = 0;
        // Lifetime is three times the configured life but at least 1.5 seconds: 0.4 gives 1.5, 2
        // gives 6.
        slife[i] = Math.max(1.5f, s.life() * 3f);
        sbounce[i] = 0;
        syaw[i] = yawDeg;
        stype[i] = type;
        salive[i] = true;
    }

    /**
     * Uniform value in [-v, v), since Math.random() lies in [0, 1).
     */
    private static float jitter(float v) { return (float) ((Math.random() * 2 - 1) * v); }

    // --- flybys -------------------------------------------------------------
    private static final int NB = 16;
    /**
     * Time at which the bullet reaches its closest point to the listener, and that point's
     * position.
     */
    private static final double[] bt = new double[NB], bx = new double[NB], by = new double[NB], bz = new double[NB];
    private static final boolean[] balive = new boolean[NB];
    private static int bnext;

    /**
     * Projects the player's eye onto the shot ray to find forward, the distance along the ray. It
     * skips shots whose nearest point is under 3 blocks ahead or beyond the bullet's reach of
     * speed times life. It then measures the squared eye offset and keeps only passes within 3.5
     * blocks. Example: speed 300 and life 1 give a reach of 300; with the eye 50 ahead and 2 to
     * the side, off2 is 4, which is under 12.25, so the sound is due at now + 50/300, about 0.167
     * seconds later.
     */
    static void flyby(Vec3 origin, Vector3f dir, GunDef def, double now) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Vec3 eye = mc.player.getEyePosition();
        double forward = (eye.x - origin.x) * dir.x + (eye.y - origin.y) * dir.y + (eye.z - origin.z) * dir.z;
        float speed = Math.max(60f, def.projectile.speed());
        if (forward < 3 || forward > speed * Math.max(0.2f, def.projectile.life())) return;
        double px = origin.x + dir.x * forward, py = origin.y + dir.y * forward, pz = origin.z + dir.z * forward;
        double off2 = (px - eye.x) * (px - eye.x) + (py - eye.y) * (py - eye.y) + (pz - eye.z) * (pz - eye.z);
        if (off2 > 3.5 * 3.5) return;
        int i = bnext;
        bnext = (bnext + 1) % NB;
        bt[i] = now + forward / speed;
        bx[i] = px; by[i] = py; bz[i] = pz;
        balive[i] = true;
    }

    // --- impacts (with decals) ----------------------------------------------
    private static final int ND = 384;
    /**
     * Impact point on the block surface.
     */
    private static final double[] dx = new double[ND], dy = new double[ND], dz = new double[ND];
    private static final double[] dt0 = new double[ND];
    /**
     * Face index, read back in decalQuad through Direction.from3DDataValue.
     */
    private static final byte[] dface = new byte[ND];
    /**
     * Random rotation in radians and edge length in blocks.
     */
    private static final float[] drot = new float[ND], dsize = new float[ND];
    /**
     * Packed light sampled once at spawn from the cell just outside the face.
     */
    private static final int[] dlight = new int[ND];
    /** Host block state the decal sits on ({@link #dpos}): the render
     *  pass culls a decal whose block has since changed, so shots
     *  can't leave floating marks on air. */
    private static final int[] dstate = new int[ND];
    /**
     * Host block position packed with BlockPos.asLong.
     */
    private static final long[] dpos = new long[ND];
    private static final String[] dkind = new String[ND];
    private static final boolean[] dalive = new boolean[ND];
    private static int dnext;
    /**
     * Decal lifetime in seconds; the last 3 seconds fade the alpha to zero.
     */
    static final float DECAL_LIFE = 25f;

    /**
     * An impact record chooses one effect branch by kind: 1 gives dust and a flesh sound, 2 gives
     * sparks, a metal sound and a decal, 3 gives block particles and a glass sound, 4 gives splash
     * particles with no sound, and anything else plays material-based effects. A face index
     * outside 0..5 leaves face null, and the normal then defaults to straight up. A negative block
     * state leaves display null, and the material falls back to "dirt".
     */
    static void impact(ImpactFxS2C.Impact im) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        boolean parts = B7Config.on(B7Config.CLIENT.impactParticles, true);
        Direction face = im.face() >= 0 && im.face() < 6 ? Direction.from3DDataValue(im.face()) : null;
        double nx = face == null ? 0 : face.getStepX(), ny = face == null ? 1 : face.getStepY(), nz = face == null ? 0 : face.getStepZ();
        BlockState display = im.blockState() >= 0 ? Block.stateById(im.blockState()) : null;
        String mat = display == null ? "dirt" : material(display);
        Vec3 p = new Vec3(im.x(), im.y(), im.z());

        switch (im.kind()) {
            case 1 -> {
                if (parts) for (int i = 0; i < 7; i++) {
                    level.addParticle(new DustParticleOptions(0x7A0A0A, 1.1f), p.x, p.y, p.z,
                            (Math.random() - 0.5) * 0.2, Math.random() * 0.15, (Math.random() - 0.5) * 0.2);
                }
                // Pitch is randomised in 0.9..1.1.
                GunSounds.at(p, "impact_flesh", 0.7f, 0.9f + (float) Math.random() * 0.2f, false);
            }
            case 2 -> {
                if (parts) for (int i = 0; i < 6; i++) {
                    // Sparks are thrown along the face normal with random spread.
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                            nx * 0.15 + (Math.random() - 0.5) * 0.3, ny * 0.15 + Math.random() * 0.2, nz * 0.15 + (Math.random() - 0.5) * 0.3);
                }
                GunSounds.at(p, "impact_metal", 0.8f, 0.9f + (float) Math.random() * 0.25f, false);
                if (face != null) decal(p, face, "impact_metal", level);
            }
            case 3 -> {
                // Glass shards reuse the hit block's own particle texture and need a known block
                // state.
                if (parts && display != null) for (int i = 0; i < 12; i++) {
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, display), p.x, p.y, p.z,
                            (Math.random() - 0.5) * 0.3, Math.random() * 0.2, (Math.random() - 0.5) * 0.3);
                }
                GunSounds.at(p, "impact_glass", 0.9f, 0.9f + (float) Math.random() * 0.2f, false);
            }
            case 4 -> {
                if (parts) for (int i = 0; i < 10; i++) {
                    level.addParticle(ParticleTypes.SPLASH, p.x, p.y, p.z,
                            (Math.random() - 0.5) * 0.2, Math.random() * 0.25, (Math.random() - 0.5) * 0.2);
                }
            }
            default -> {
                // Particles for the default kind need a known, non-air block; the sound below
                // still plays without one.
                if (parts && display != null && !display.isAir()) {
                    for (int i = 0; i < 6; i++) {
                        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, display),
                                p.x + nx * 0.02, p.y + ny * 0.02, p.z + nz * 0.02,
                                nx * 0.12 + (Math.random() - 0.5) * 0.18, ny * 0.12 + Math.random() * 0.12, nz * 0.12 + (Math.random() - 0.5) * 0.18);
                    }
                    level.addParticle(ParticleTypes.SMOKE, p.x + nx * 0.05, p.y + ny * 0.05, p.z + nz * 0.05,
                            nx * 0.02, ny * 0.02 + 0.01, nz * 0.02);
                    // Hard materials get extra crit sparks on top of the debris.
                    if ("metal".equals(mat) || "stone".equals(mat)) {
                        level.addParticle(ParticleTypes.CRIT, p.x, p.y, p.z,
                                nx * 0.2, ny * 0.2 + 0.05, nz * 0.2);
                    }
                }
                // The sound key follows the material, so an "oak_log" hit plays "impact_wood".
                GunSounds.at(p, "impact_" + mat, 0.6f, 0.9f + (float) Math.random() * 0.2f, false);
                // A decal needs a face and a solid display block.
                if (face != null && display != null && !display.isAir()) decal(p, face, "impact_" + mat, level);
            }
        }
    }

    private static void decal(Vec3 p, Direction face, String kind, ClientLevel level) {
        // The cursor always advances, so a decal that is rejected below still frees its slot and
        // discards the previous occupant.
        int i = dnext;
        dnext = (dnext + 1) % ND;
        dx[i] = p.x; dy[i] = p.y; dz[i] = p.z;
        dface[i] = (byte) face.ordinal();
        drot[i] = (float) (Math.random() * Math.PI * 2);
        // Decal size ranges from 0.055 to 0.085 blocks.
        dsize[i] = 0.055f + (float) Math.random() * 0.03f;
        dt0[i] = GunAnimator.now();
        dkind[i] = kind;
        // Light is read from the cell 0.1 blocks in front of the face, because the solid host
        // block itself would sample as dark.
        BlockPos out = BlockPos.containing(p.x + face.getStepX() * 0.1, p.y + face.getStepY() * 0.1, p.z + face.getStepZ() * 0.1);
        dlight[i] = LightCoordsUtil.getLightCoords(level, out);
        // Pin the host block so a later cull (render thread, below)
        // can drop decals whose block is gone.
        BlockPos host = BlockPos.containing(p.x - face.getStepX() * 0.05, p.y - face.getStepY() * 0.05, p.z - face.getStepZ() * 0.05);
        BlockState hostState = level.getBlockState(host);
        // If that cell is air, the slot is marked dead and no decal is drawn.
        if (!hostState.isAir()) {
            dpos[i] = host.asLong();
            dstate[i] = Block.getId(hostState);
            dalive[i] = true;
        } else {
            dalive[i] = false;
        }
    }

    /**
     * Classifies a block by substring tests on its registry path, in a fixed order where the first
     * match wins. "glass_pane" becomes glass, "oak_log" wood, "iron_bars" metal, "grass_block"
     * dirt, and a path matching none of them, such as "stone_bricks", falls through to stone.
     */
    static String material(BlockState s) {
        String n = BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath();
        if (n.contains("glass")) return "glass";
        if (n.contains("planks") || n.contains("log") || n.contains("wood") || n.contains("fence")
                || n.contains("door") || n.contains("crafting") || n.contains("barrel") || n.contains("chest")
                || n.contains("bookshelf") || n.contains("stem") || n.contains("hyphae") || n.contains("bamboo")) return "wood";
        if (n.contains("iron") || n.contains("copper") || n.contains("gold") || n.contains("anvil") || n.contains("chain")
                || n.contains("netherite") || n.contains("hopper") || n.contains("cauldron") || n.contains("rail") || n.contains("bars")) return "metal";
        if (n.contains("dirt") || n.contains("grass") || n.contains("sand") || n.contains("gravel") || n.contains("mud")
                || n.contains("snow") || n.contains("farmland") || n.contains("podzol") || n.contains("mycelium")
                || n.contains("clay") || n.contains("soul") || n.contains("leaves") || n.contains("wool")
                || n.contains("moss") || n.contains("hay")) return "dirt";
        return "stone";
    }

    // --- lifecycle ----------------------------------------------------------

    static void tick() {
        // A flyby plays its sound once when the clock passes its arrival time, then frees its
        // slot.
        double now = GunAnimator.now();
        for (int i = 0; i < NB; i++) {
            if (balive[i] && now >= bt[i]) {
                balive[i] = false;
                GunSounds.at(new Vec3(bx[i], by[i], bz[i]), "bullet_flyby", 1.0f, 0.9f + (float) Math.random() * 0.2f, false);
            }
        }
    }

    static void render(SubmitCustomGeometryEvent event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        if (cam == null) return;
        double now = GunAnimator.now();
        // Frame delta for the shell step, clamped to 0..0.1 seconds and zero on the first frame.
        float frameDt = lastRender < 0 ? 0f : (float) Math.max(0, Math.min(0.1, now - lastRender));
        lastRender = now;
        PoseStack pose = event.getPoseStack();
        SubmitNodeCollector col = event.getSubmitNodeCollector();
        // All geometry is built relative to the camera, so vertices stay small floats near the
        // origin.
        double cx = cam.x, cy = cam.y, cz = cam.z;

        // tracers — camera-facing strips with the tracer texture, emissive.
        {
            // This first pass expires old tracers, and the geometry is submitted only if at least
            // one is still alive.
            boolean alive = false;
            for (int i = 0; i < NT; i++) {
                if (!talive[i]) continue;
                if (now - tt0[i] > tlife[i]) { talive[i] = false; continue; }
                alive = true;
            }
            if (alive) {
                col.submitCustomGeometry(pose, RenderTypes.eyes(GunAssets.fx("tracer").id()), (pe, c) -> {
                    Matrix4f m = pe.pose();
                    for (int i = 0; i < NT; i++) {
                        if (!talive[i]) continue;
                        float age = (float) (now - tt0[i]);
                        // The head lies speed times age along the ray from the origin.
                        float headDist = tspd[i] * age;
                        // Short bolt tail (~45ms of travel), clamped to 1.5..9 blocks.
                        float tailLen = Math.min(headDist, Math.max(1.5f, Math.min(9f, tspd[i] * 0.045f)));
                        if (tailLen <= 0.01f) continue;
                        double hx = tox[i] + tdx[i] * headDist - cx, hy = toy[i] + tdy[i] * headDist - cy, hz = toz[i] + tdz[i] * headDist - cz;
                        double ex = hx - tdx[i] * tailLen, ey = hy - tdy[i] * tailLen, ez = hz - tdz[i] * tailLen;
                        // Camera-facing ribbon, widened with distance.
                        double mx = (hx + ex) * 0.5, my = (hy + ey) * 0.5, mz = (hz + ez) * 0.5;
                        // The half-width grows with distance: 0.012 near the camera, 0.132 at 100
                        // blocks.
                        float lateral = (float) (0.012 + Math.sqrt(mx * mx + my * my + mz * mz) * 0.0012);
                        // side = dir × toCamera (toCamera = −mx,−my,−mz at the ribbon mid).
                        float sx2 = (float) (tdy[i] * -mz - tdz[i] * -my);
                        float sy2 = (float) (tdz[i] * -mx - tdx[i] * -mz);
                        float sz2 = (float) (tdx[i] * -my - tdy[i] * -mx);
                        float sl = (float) Math.sqrt(sx2 * sx2 + sy2 * sy2 + sz2 * sz2);
                        // When the view runs along the tracer the cross product is near zero and
                        // no side direction exists, so the strip is skipped.
                        if (sl < 1e-5f) continue;
                        float sx = sx2 * (lateral / sl), sy = sy2 * (lateral / sl), sz = sz2 * (lateral / sl);
                        int color = tcol[i];
                        // Corners go tail-left, tail-right, head-right, head-left, with u running
                        // from 0 at the tail to 1 at the head.
                        vtx(c, m, ex - sx, ey - sy, ez - sz, color, 0, 1);
                        vtx(c, m, ex + sx, ey + sy, ez + sz, color, 0, 0);
                        vtx(c, m, hx + sx, hy + sy, hz + sz, color, 1, 0);
                        vtx(c, m, hx - sx, hy - sy, hz - sz, color, 1, 1);
                    }
                });
            }
        }

        // flashes — billboarded fx sprites
        for (int i = 0; i < NF; i++) {
            if (!falive[i]) continue;
            float life = (float) (now - ft0[i]);
            // Flashes expire after 0.05 seconds of clock time.
            if (life > 0.05f) { falive[i] = false; continue; }
            GunAssets.FxTex tex = GunAssets.fx(fkind[i]);
            // Base size in blocks per flash kind, multiplied by the spawn scale; billboard takes
            // half of it.
            float baseBlocks = switch (fkind[i]) {
                case "flash_shotgun" -> 0.20f;
                case "flash_pistol" -> 0.09f;
                case "flash_big" -> 0.25f;
                default -> 0.15f;
            };
            float size = baseBlocks * fsize[i];
            final int idx = i;
            col.submitCustomGeometry(pose, RenderTypes.eyes(tex.id()), (pe, c) -> {
                // Offset a touch along the shot vector.
                double ox = fx[idx] - cx + fdx[idx] * size * 0.3;
                double oy = fy[idx] - cy + fdy[idx] * size * 0.3;
                double oz = fz[idx] - cz + fdz[idx] * size * 0.3;
                // The frame seed is built from the slot and the spawn millisecond, both fixed, so
                // one flash keeps the same UVs on every frame.
                float[] uv = tex.uv(idx * 7 + (int) (ft0[idx] * 1000), 0);
                billboard(c, pe.pose(), ox, oy, oz, size * 0.5f, froll[idx], 0xFFFFFFFF, 15728880, uv[0], uv[1], uv[2], uv[3]);
            });
        }

        // shells — tumbling gravity sim, up to three bounces.
        for (int i = 0; i < NS; i++) {
            if (!salive[i]) continue;
            sage[i] += frameDt;
            if (sage[i] > slife[i]) { salive[i] = false; continue; }
            // Only shells that have not yet bounced three times move; settled ones stay posed
            // until their lifetime ends.
            if (sbounce[i] < 3) {
                svy[i] -= 9.8f * frameDt;
                double nxp = sx[i] + svx[i] * frameDt, nyp = sy[i] + svy[i] * frameDt, nzp = sz[i] + svz[i] * frameDt;
                BlockPos cell = BlockPos.containing(nxp, nyp, nzp);
                // A bounce needs the next position's cell to have a collision shape while the
                // shell falls. Vertical speed reverses at 0.3 (-3 becomes 0.9), horizontal speed
                // keeps 0.45 and spin keeps 0.4. On that frame the position does not advance.
                if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty() && svy[i] < 0f) {
                    sbounce[i]++;
                    svy[i] = -svy[i] * 0.3f;
                    svx[i] *= 0.45f; svz[i] *= 0.45f;
                    ssx[i] *= 0.4f; ssy[i] *= 0.4f; ssz[i] *= 0.4f;
                    // The casing sound plays on the first bounce only.
                    if (sbounce[i] == 1) GunSounds.casing(new Vec3(sx[i], sy[i], sz[i]), null, "shotgun".equals(stype[i]));
                    if (sbounce[i] >= 3) svx[i] = svy[i] = svz[i] = 0f; // settle after the third bounce
                } else {
                    sx[i] = nxp; sy[i] = nyp; sz[i] = nzp;
                }
                srx[i] += ssx[i] * frameDt; sry[i] += ssy[i] * frameDt; srz[i] += ssz[i] * frameDt;
            }
            // Local xform: move to the casing, turn by the spawn yaw, then
            // apply the tumble in place.
            Matrix4f xf = new Matrix4f()
                    .translate((float) (sx[i] - cx), (float) (sy[i] - cy), (float) (sz[i] - cz))
                    .rotateY((float) Math.toRadians(-syaw[i] + 180f))
                    .rotateZ((float) Math.toRadians(srz[i]))
                    .rotateY((float) Math.toRadians(sry[i]))
                    .rotateX((float) Math.toRadians(srx[i]))
                    .scale(0.01f);
            // Light is sampled just above the shell so a casing resting on a block is not lit as
            // if it were inside it.
            int light = LightCoordsUtil.getLightCoords(level, BlockPos.containing(sx[i], sy[i] + 0.05, sz[i]));
            FxShells.submit(pose, col, stype[i], xf, light);
        }

        // decals — drop expired ones and those whose pinned host block changed.
        for (int i = 0; i < ND; i++) {
            // Kills decals older than DECAL_LIFE and those whose host cell now holds a different
            // block state id, for example after the block was mined.
            if (!dalive[i]) continue;
            if (now - dt0[i] > DECAL_LIFE || Block.getId(
                    level.getBlockState(BlockPos.of(dpos[i]))) != dstate[i]) { dalive[i] = false; continue; }
        }
        // One submission per decal texture; a decal whose kind is not in this list is never drawn.
        for (String kind : new String[]{"impact_dirt", "impact_stone", "impact_wood", "impact_metal", "impact_glass"}) {
            boolean any = false;
            for (int i = 0; i < ND; i++) if (dalive[i] && kind.equals(dkind[i])) { any = true; break; }
            if (!any) continue;
            col.submitCustomGeometry(pose, RenderTypes.entityTranslucent(GunAssets.fx(kind).id()), (pe, c) -> {
                Matrix4f m = pe.pose();
                for (int i = 0; i < ND; i++) {
                    if (!dalive[i] || !kind.equals(dkind[i])) continue;
                    // Alpha is (25 - age) / 3 clamped to 0..1, so at age 23.5 the alpha byte is
                    // 127.
                    float fade = (float) Math.max(0, Math.min(1, (DECAL_LIFE - (now - dt0[i])) / 3.0));
                    decalQuad(c, m, i, cx, cy, cz, (int) (fade * 255) << 24 | 0x00FFFFFF);
                }
            });
        }
    }

    // --- vertex helpers -----------------------------------------------------

    private static void vtx(VertexConsumer c, Matrix4f m, double x, double y, double z, int color, float u, float v) {
        // Transforms the point by the pose matrix by hand; JOML's mCR is column C, row R, and m3x
        // holds the translation. Light is fixed at full-bright and the normal points up.
        c.addVertex(m.m00() * (float) x + m.m10() * (float) y + m.m20() * (float) z + m.m30(),
                m.m01() * (float) x + m.m11() * (float) y + m.m21() * (float) z + m.m31(),
                m.m02() * (float) x + m.m12() * (float) y + m.m22() * (float) z + m.m32(),
                color, u, v, OverlayTexture.NO_OVERLAY, 15728880, 0f, 1f, 0f);
    }

    /**
     * Builds a camera-facing quad centred at (cx, cy, cz) in camera space with half-extent half,
     * rotated by roll about the view ray.
     */
    private static void billboard(VertexConsumer c, Matrix4f m, double cx, double cy, double cz, float half, float roll, int color, int light, float u0, float v0, float u1, float v1) {
        // Face the camera (camera is at the origin of pose space).
        Vector3f toCam = new Vector3f((float) cx, (float) cy, (float) cz).normalize();
        Vector3f up = new Vector3f(0, 1, 0);
        Vector3f right = new Vector3f(toCam).cross(up);
        // When the view ray is nearly vertical the cross product with up vanishes, so world x is
        // used as the right vector.
        if (right.lengthSquared() < 1e-4f) right.set(1, 0, 0);
        right.normalize().rotateAxis(roll, toCam.x, toCam.y, toCam.z);
        // Up is rebuilt from right and the view ray, so the quad stays square after the roll.
        Vector3f upv = new Vector3f(right).cross(toCam).normalize();
        right.mul(half);
        upv.mul(half);
        // The UV corners match sgn order: bottom-left, bottom-right, top-right, top-left.
        float[] us = {u0, u1, u1, u0};
        float[] vs = {v0, v0, v1, v1};
        float[][] sgn = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int k = 0; k < 4; k++) {
            float wx = (float) cx + right.x * sgn[k][0] + upv.x * sgn[k][1];
            float wy = (float) cy + right.y * sgn[k][0] + upv.y * sgn[k][1];
            float wz = (float) cz + right.z * sgn[k][0] + upv.z * sgn[k][1];
            c.addVertex(m.m00() * wx + m.m10() * wy + m.m20() * wz + m.m30(),
                    m.m01() * wx + m.m11() * wy + m.m21() * wz + m.m31(),
                    m.m02() * wx + m.m12() * wy + m.m22() * wz + m.m32(),
                    color, us[k], vs[k], OverlayTexture.NO_OVERLAY, light, -toCam.x, -toCam.y, -toCam.z);
        }
    }

    private static void decalQuad(VertexConsumer c, Matrix4f m, int i, double cx, double cy, double cz, int color) {
        Direction face = Direction.from3DDataValue(dface[i]);
        // Lifts the quad 0.004 blocks off the surface along the face normal, so it is not coplanar
        // with the block face.
        float bx0 = (float) (dx[i] - cx + face.getStepX() * 0.004);
        float by0 = (float) (dy[i] - cy + face.getStepY() * 0.004);
        float bz0 = (float) (dz[i] - cz + face.getStepZ() * 0.004);
        Vector3f n = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
        // Up and down faces take world x as the reference axis, since a cross product with a
        // parallel y axis would be zero.
        Vector3f up = Math.abs(n.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
        Vector3f t = new Vector3f(n).cross(up).normalize();
        Vector3f b = new Vector3f(t).cross(n).normalize();
        float rot = drot[i];
        float cos = (float) Math.cos(rot), sin = (float) Math.sin(rot);
        float half = dsize[i] * 0.5f;
        // Rotates the in-plane basis t, b by the stored angle and scales it to half the size,
        // giving the quad's two half-axes.
        Vector3f u = new Vector3f(b).mul(cos * half).add(new Vector3f(t).mul(sin * half));
        Vector3f v = new Vector3f(t).mul(cos * half).sub(new Vector3f(b).mul(sin * half));
        float[][] sgn = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        float[] us = {0, 1, 1, 0}, vs = {0, 0, 1, 1};
        for (int k = 0; k < 4; k++) {
            float wx = bx0 + u.x * sgn[k][0] + v.x * sgn[k][1];
            float wy = by0 + u.y * sgn[k][0] + v.y * sgn[k][1];
            float wz = bz0 + u.z * sgn[k][0] + v.z * sgn[k][1];
            c.addVertex(m.m00() * wx + m.m10() * wy + m.m20() * wz + m.m30(),
                    m.m01() * wx + m.m11() * wy + m.m21() * wz + m.m31(),
                    m.m02() * wx + m.m12() * wy + m.m22() * wz + m.m32(),
                    color, us[k], vs[k], OverlayTexture.NO_OVERLAY, dlight[i], n.x, n.y, n.z);
        }
    }
}
