package de.ixvenia.b7arsenal.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import de.ixvenia.b7arsenal.client.model.GeoDraw;
import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.render.FxTextures;
import de.ixvenia.b7arsenal.client.render.GunAssets;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Submits the geometry for one ejected shell, from a {@link GunAssets.ShellVisual} when one exists. */
final class FxShells {
    private FxShells() {}

    /** Cached fallback box meshes keyed by tier (pistol/rifle/big/shotgun). */
    private static final float[][] BOXES = new float[4][];

    /** Emits the shell: its own model when the assets provide one, else a tinted box. */
    static void submit(PoseStack pose, SubmitNodeCollector nodes, String category, Matrix4f local,
                       int light) {
        GunAssets.ShellVisual visual = GunAssets.shell(category);
        int noOverlay = OverlayTexture.NO_OVERLAY;
        if (visual != null) {
            GeoModel model = visual.model();
            int bones = model.boneCount();
            // Each bone gets 16 floats, so 3 bones take 48.
            float[] finals = new float[bones * 16];
            Matrix4f tmp = new Matrix4f();
            for (int b = 0; b < bones; b++) {
                // A NaN first element marks a bone with no matrix of its own. Only that marker is
                // carried into finals, and the rest of the bone's 16 slots stay zero.
                if (Float.isNaN(visual.mats()[b * 16])) {
                    finals[b * 16] = Float.NaN;
                    continue;
                }
                tmp.set(visual.mats(), b * 16);
                // The result is local × bone. local is copied each time because JOML's mul
                // overwrites its receiver, and local must stay unchanged for the next bone.
                new Matrix4f(local).mul(tmp).get(finals, b * 16);
            }
            nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(visual.texture()),
                (p, vc) -> GeoDraw.emit(model, finals, p, vc, -1, light, noOverlay));
            return;
        }
        // Fallback: a box sized by shell tier, tinted per material.
        int tier = switch (category) {
            case "pistol" -> 0;
            case "big" -> 2;
            case "shotgun" -> 3;
            default -> 1;
        };
        float[] verts = box(tier);
        // The shotgun tier gets its own tint, and every other tier shares one.
        int tint = tier == 3 ? 0xFFB0322A : 0xFFC9A04E;
        // The copy is taken now, so the lambda sees local as it was at submit time.
        Matrix4f xf = new Matrix4f(local);
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(FxTextures.white()),
            (p, vc) -> GeoDraw.emitQuads(verts, new Matrix4f(p.pose()).mul(xf),
                new Matrix3f(p.normal()).mul(new Matrix3f(xf)), vc, tint, light, noOverlay));
    }

    /** Box centred on the origin, long along z; vertices as x, y, z, u, v, nx, ny, nz. */
    private static float[] box(int tier) {
        float[] hit = BOXES[tier];
        if (hit != null) return hit;
        float sx = switch (tier) {
            case 0 -> 0.95f; case 2 -> 2.0f; case 3 -> 2.1f; default -> 1.15f; };
        float sy = switch (tier) {
            case 0 -> 1.9f; case 2 -> 9.9f; case 3 -> 6.6f; default -> 3.9f; };
        // x and y both span sx, and z spans sy. For tier 0, x and y run from -0.475 to 0.475, and
        // z runs from -0.95 to 0.95.
        float hx = sx * 0.5f, hy = -sy * 0.5f, hz = sy * 0.5f;
        // Each face winds counter-clockwise seen from outside, since entityCutout culls back faces.
        float[][] f = {
            { hx,-hx,hz,  hx,-hx,hy,  hx,hx,hy,  hx,hx,hz,  1,0,0 }, // side  +x
            {-hx, hx,hz, -hx,hx,hy, -hx,-hx,hy, -hx,-hx,hz, -1,0,0 }, // side  -x
            {-hx, hx,hz,  hx,hx,hz,  hx,hx,hy,  -hx,hx,hy,  0,1,0 }, // side  +y
            { hx,-hx,hz, -hx,-hx,hz, -hx,-hx,hy,  hx,-hx,hy, 0,-1,0 }, // side  -y
            {-hx,-hx,hy, -hx,hx,hy,  hx,hx,hy,  hx,-hx,hy,  0,0,-1 }, // end   -z
            {-hx, hx,hz, -hx,-hx,hz,  hx,-hx,hz,  hx,hx,hz, 0,0,1 }, // end   +z
        };
        // Each face maps the full texture.
        float[] us = {0, 1, 1, 0}, vs = {0, 0, 1, 1};
        // Six faces × 4 vertices × 8 floats gives 192 floats.
        float[] v = new float[f.length * 4 * 8];
        int o = 0;
        for (float[] quad : f)
            for (int i = 0; i < 4; i++) {
                v[o++] = quad[i * 3]; v[o++] = quad[i * 3 + 1]; v[o++] = quad[i * 3 + 2];
                v[o++] = us[i]; v[o++] = vs[i];
                // Each face's flat normal is repeated on all four of its vertices.
                v[o++] = quad[12]; v[o++] = quad[13]; v[o++] = quad[14];
            }
        BOXES[tier] = v;
        return v;
    }
}
