package de.ixvenia.b7arsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.ixvenia.b7arsenal.client.model.GeoDraw;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/// Shoulder-anchored skinned arms for first-person rendering.
///
/// Each arm is two rigid bone frames posed analytically each frame: a hand frame starting at the
/// grip point and a forearm frame continuing to the shoulder. Both keep the side axis of the
/// first-person transform. Faces are emitted as quads with the player's skin UVs, honouring the
/// sleeve layer flags; slim skins narrow the arm to 3px instead of 4px.
public final class SkinArms {
    /**
     * Bone-local units are 1.75 per skin pixel, so a 4px classic arm is 7 units wide and a 3px
     * slim arm 5.25.
     */
    private SkinArms() {}

    /// Bone-local units per skin pixel.
    static final float PX = 1.75f;
    /// Shoulder pivots in the space of the first-person transform passed to [#solve].
    static final Vector3f SHOULDER_R = new Vector3f(19f, -32f, 6f);
    static final Vector3f SHOULDER_L = new Vector3f(-20f, -34f, 4f);

    public static final class Arm {
        /// hand bone: grip point to wrist
        final Matrix4f hand = new Matrix4f();
        /// forearm bone: wrist to shoulder
        final Matrix4f forearm = new Matrix4f();
    }

    /// Length of the hand bone from the grip point toward the shoulder.
    static final float HAND_LEN = 7f;

    /// Solves both bones from the first-person transform: the hand bone runs from the grip point
    /// [#HAND_LEN] units toward the shoulder, the forearm from there to the shoulder (placed at
    /// least 8 units from the grip point).
    public static Arm solve(Matrix4f fp, boolean left, Arm out) {
        // The grip point is the point 3.5 units along local -Z of the first-person transform.
        Vector3f hand = fp.transformPosition(0, 0, -3.5f, new Vector3f());
        Vector3f shoulder = left ? SHOULDER_L : SHOULDER_R;
        Vector3f sh = new Vector3f(shoulder).sub(hand);
        // Keeps the shoulder end at least 8 units from the grip point, so the forearm stays at
        // least 1 unit long after the 7-unit hand bone. A closer shoulder is pushed outward along
        // the same line.
        float arm = Math.max(8f, sh.length());
        sh.normalize();
        Vector3f e = new Vector3f(sh).mul(HAND_LEN).add(hand);
        // This equals the shoulder pivot whenever the pivot is 8 or more units from the grip
        // point.
        Vector3f s = new Vector3f(sh).mul(arm).add(hand);
        // Both bones share this side axis, so their faces line up at the wrist.
        Vector3f side = fp.transformDirection(1, 0, 0, new Vector3f()).normalize();
        segment(hand, e, side, out.hand);
        segment(e, s, side, out.forearm);
        return out;
    }

    /// Bone frame from `origin` to `target`: local Z runs along the segment scaled by its length,
    /// local X is `side` made orthogonal to the segment, local Y completes the frame.
    private static void segment(Vector3f origin, Vector3f target, Vector3f side, Matrix4f out) {
        Vector3f y = new Vector3f(target).sub(origin);
        // The floor avoids dividing by zero on a zero-length segment; it also becomes the bone's Z
        // scale.
        float length = Math.max(0.01f, y.length());
        y.div(length);
        // Removes the part of side that runs along the segment, so local X is perpendicular to the
        // bone.
        Vector3f z = new Vector3f(side).sub(new Vector3f(y).mul(side.dot(y)));
        // When side is parallel to the segment nothing is left after the projection, so this falls
        // back to the X axis.
        if (z.lengthSquared() < 1.0e-6f) z.set(1, 0, 0);
        z.normalize();
        Vector3f x = new Vector3f(y).cross(z).normalize();
        // Column-major: the columns are local X (side), local Y, local Z (direction times length)
        // and the translation. Only Z is scaled, so bone-local z 0..1 spans origin to target while
        // X and Y keep bone-local units.
        out.set(z.x, z.y, z.z, 0, x.x, x.y, x.z, 0, y.x * length, y.y * length, y.z * length, 0, origin.x, origin.y, origin.z, 1);
    }

    /// Submits both bones of `arm` on top of `base` as skin-textured boxes, plus the sleeve layer
    /// when the player shows it.
    public static void submit(PoseStack pose, SubmitNodeCollector submit, AbstractClientPlayer player, boolean left,
            Arm arm, Matrix4f base, int light) {
        boolean slim = player.getSkin().model() == PlayerModelType.SLIM;
        Identifier skin = player.getSkin().body().texturePath();
        boolean sleeve = player.isModelPartShown(left ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE);
        // Holds two 4x4 matrices, base times hand at offset 0 and base times forearm at offset 16.
        // base is copied before multiplying, so it is left unchanged.
        float[] matrices = new float[32];
        new Matrix4f(base).mul(arm.hand).get(matrices, 0);
        new Matrix4f(base).mul(arm.forearm).get(matrices, 16);
        float[][] bones = templates(slim, left, false), overlays = templates(slim, left, true);
        int overlay = OverlayTexture.NO_OVERLAY;
        // The skin layer uses cutout, and the sleeve layer a translucent type.
        submit.submitCustomGeometry(pose, RenderTypes.entityCutout(skin), (p, c) -> draw(bones, matrices, p, c, light, overlay));
        if (sleeve) submit.submitCustomGeometry(pose, RenderTypes.entityTranslucent(skin), (p, c) -> draw(overlays, matrices, p, c, light, overlay));
    }

    /// cache indexed by (slim * 2 + left) * 2 + sleeve layer, each holding [hand, forearm]
    private static final float[][][] TEMPLATES = new float[8][][];
    /**
     * Scratch matrices shared by every draw call, so calls to draw must not overlap.
     */
    private static final Matrix4f FULL = new Matrix4f(), M = new Matrix4f();
    private static final Matrix3f N = new Matrix3f();

    /// Emits both bones' quads, each through its own bone matrix.
    private static void draw(float[][] bones, float[] matrices, PoseStack.Pose p, VertexConsumer c, int light, int overlay) {
        for (int i = 0; i < 2; i++) {
            M.set(matrices, i * 16);
            FULL.set(p.pose()).mul(M);
            N.set(p.normal()).mul(new Matrix3f(M));
            GeoDraw.emitQuads(bones[i], FULL, N, c, -1, light, overlay);
        }
    }

    /// Both bones' box quads in bone-local units (4 corners x 8 floats per face) - [0]=hand,
    /// [1]=forearm; outer = the player's sleeve layer, inflated by 0.25px.
    private static float[][] templates(boolean slim, boolean left, boolean outer) {
        // Example: slim, left and sleeve layer give h = 3 and key = 7. Keys run 0..7, matching the
        // size of TEMPLATES.
        int h = (slim ? 1 : 0) * 2 + (left ? 1 : 0), key = h * 2 + (outer ? 1 : 0);
        float[][] cached = TEMPLATES[key];
        if (cached != null) return cached;
        int w = slim ? 3 : 4;
        // arm texture origin on the 64x64 skin
        int u = left ? (outer ? 48 : 32) : 40, v = left ? 48 : (outer ? 32 : 16);
        // Cross-section in bone-local units: the classic arm is 4 x 1.75 = 7, its sleeve 4.5 x
        // 1.75 = 7.875.
        float g = PX, pad = outer ? 0.25f : 0f, ux = (w + 2 * pad) * g, uy = (4 + 2 * pad) * g;
        // The hand takes rows 8..12 of the arm's 12px sides plus the z=0 cap at the grip. The
        // forearm takes rows 0..8 plus the z=1 cap at the shoulder. Depth 1.0 covers the whole
        // bone because its Z axis is scaled by length.
        float[] hand = box(ux, uy, 1.0f, u, v, w, 4, 8, 12, true, false, pad);
        float[] forearm = box(ux, uy, 1.0f, u, v, w, 4, 0, 8, false, true, pad);
        cached = new float[][] { hand, forearm };
        TEMPLATES[key] = cached;
        return cached;
    }

    /// Box centred on X/Y, spanning z from 0 to `d0`, textured from the rows `topY`..`botY` of the
    /// arm's side faces; the z=0 and z=`d0` caps are optional.
    private static float[] box(float x0, float y0, float d0, int u, int v, int w, int h,
            int topY, int botY, boolean topBottom, boolean front, float pad) {
        float x1 = x0 / 2, X = -x1, y1 = y0 / 2, Y = -y1, z1 = 0, Z = d0, inv = 64f;
        // Side rows start h pixels below v. For the right classic hand this gives (16+4+8)/64 to
        // (16+4+12)/64.
        float vt = (v + h + topY) / inv, vb = (v + h + botY) / inv;
        List<float[]> out = new ArrayList<>();
        // Side strips sit at u, u+h, u+h+w and u+2h+w for +X, +Y, -X and -Y. Each side face puts
        // vt at z=d0 and vb at z=0.
        out.add(face(x1, y1, Z, x1, Y, Z, x1, Y, z1, x1, y1, z1,
                u / inv, vt, (u + h) / inv, vb, 1, 0, 0));
        out.add(face(X, Y, Z, X, y1, Z, X, y1, z1, X, Y, z1,
                (u + h + w) / inv, vt, (u + 2 * h + w) / inv, vb, -1, 0, 0));
        out.add(face(X, y1, Z, x1, y1, Z, x1, y1, z1, X, y1, z1,
                (u + h) / inv, vt, (u + h + w) / inv, vb, 0, 1, 0));
        out.add(face(x1, Y, Z, X, Y, Z, X, Y, z1, x1, Y, z1,
                (u + 2 * h + w) / inv, vt, (u + 2 * h + 2 * w) / inv, vb, 0, -1, 0));
        if (topBottom) out.add(face(X, y1, z1, x1, y1, z1, x1, Y, z1, X, Y, z1,
                (u + h + w) / inv, v / inv, (u + h + 2 * w) / inv, (v + h) / inv, 0, 0, -1));
        if (front) out.add(face(X, Y, Z, x1, Y, Z, x1, y1, Z, X, y1, Z,
                (u + h) / inv, v / inv, (u + h + w) / inv, (v + h) / inv, 0, 0, 1));
        // Each face is 32 floats: 4 corners of position, UV and normal, as face() returns them.
        float[] m = new float[out.size() * 32];
        int i = 0;
        for (float[] face : out) {
            System.arraycopy(face, 0, m, i, face.length);
            i += face.length;
        }
        return m;
    }

    private static float[] face(float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4,
            float u1, float v1, float u2, float v2, float nx, float ny, float nz) {
        // Corners take the UV corners (u1,v1), (u2,v1), (u2,v2), (u1,v2) in turn, so callers must
        // list corners around the face in that order.
        return new float[] {
                x1, y1, z1, u1, v1, nx, ny, nz,
                x2, y2, z2, u2, v1, nx, ny, nz,
                x3, y3, z3, u2, v2, nx, ny, nz,
                x4, y4, z4, u1, v2, nx, ny, nz };
    }
}
