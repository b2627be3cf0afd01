/*
 * Transforms model geometry on the CPU and writes finished vertices into a VertexConsumer. emit
 * walks the model's bones, skips bones with no quads or with a NaN first matrix element, and
 * composes the pose matrix with each bone's 16-float matrix from boneMat. It then hands each
 * bone's packed vertices to emitQuads. emitQuads and quad apply a 4x4 matrix to every position.
 * Only emitQuads transforms and renormalizes the normals; quad passes them through unchanged.
 */
package de.ixvenia.b7arsenal.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * CPU-side drawing: posed bones of a GeoModel and flat quads are transformed here and written
 * straight into the vertex consumer.
 */
public final class GeoDraw {
    /**
     * Static scratch matrices reused by every emit call to avoid allocation; because they are
     * shared, calls must not overlap across threads.
     */
    private static final Matrix4f FULL = new Matrix4f();
    private static final Matrix4f BONE = new Matrix4f();
    private static final Matrix3f NORM = new Matrix3f();
    private static final Matrix3f BN = new Matrix3f();

    private GeoDraw() {}

    /** Draw every posed (non-hidden) bone with the pose's current matrix. */
    public static void emit(GeoModel model, float[] boneMat, PoseStack.Pose pose,
            VertexConsumer consumer, int argb, int light, int overlay) {
        for (int i = 0, n = model.boneCount(); i < n; i++) {
            if (model.quads[i] == null) continue;
            if (Float.isNaN(boneMat[i * 16])) continue;   // NaN marks a hidden bone
            // JOML reads 16 floats in column-major order starting at the offset, so bone i
            // occupies boneMat[i*16 .. i*16+15].
            BONE.set(boneMat, i * 16);
            FULL.set(pose.pose()).mul(BONE);
            // The bone's upper-left 3x3 is composed with the pose's normal matrix; the length
            // change this causes is undone by the renormalization in emitQuads.
            NORM.set(pose.normal()).mul(BN.set(BONE));
            emitQuads(model.quads[i], FULL, NORM, consumer, argb, light, overlay);
        }
    }

    /** Draw packed vertices (8 floats each: x, y, z, u, v, nx, ny, nz) under the given matrices. */
    public static void emitQuads(float[] quads, Matrix4f p, Matrix3f n, VertexConsumer consumer,
            int argb, int light, int overlay) {
        // Elements are cached in locals; JOML names them mColumnRow, so position x' = m00*x +
        // m10*y + m20*z + m30, with the translation in column 3.
        float p00 = p.m00(), p01 = p.m01(), p02 = p.m02(), p10 = p.m10(), p11 = p.m11(), p12 = p.m12();
        float p20 = p.m20(), p21 = p.m21(), p22 = p.m22(), p30 = p.m30(), p31 = p.m31(), p32 = p.m32();
        float n00 = n.m00(), n01 = n.m01(), n02 = n.m02(), n10 = n.m10(), n11 = n.m11(), n12 = n.m12();
        float n20 = n.m20(), n21 = n.m21(), n22 = n.m22();
        // Each vertex occupies GeoModel.STRIDE floats; positions sit at offsets 0-2, UV at 3-4 and
        // the normal at 5-7.
        for (int v = 0; v < quads.length; v += GeoModel.STRIDE) {
            float x = quads[v], y = quads[v + 1], z = quads[v + 2];
            float nx = quads[v + 5], ny = quads[v + 6], nz = quads[v + 7];
            float tnx = n00 * nx + n10 * ny + n20 * nz;
            float tny = n01 * nx + n11 * ny + n21 * nz;
            float tnz = n02 * nx + n12 * ny + n22 * nz;
            // Renormalizes because a scaled bone or pose changes the normal's length; near-zero
            // normals are left as they are to avoid dividing by zero.
            float len = (float) Math.sqrt(tnx * tnx + tny * tny + tnz * tnz);
            if (len > 1e-6f) {
                tnx /= len;
                tny /= len;
                tnz /= len;
            }
            consumer.addVertex(p00 * x + p10 * y + p20 * z + p30,
                    p01 * x + p11 * y + p21 * z + p31,
                    p02 * x + p12 * y + p22 * z + p32,
                    argb, quads[v + 3], quads[v + 4], overlay, light, tnx, tny, tnz);
        }
    }

    /** One flat quad in the current pose. */
    public static void quad(Matrix4f m, VertexConsumer consumer, float[] corners, // 4x3
            float u0, float v0, float u1, float v1, int argb, int light, int overlay,
            float nx, float ny, float nz) {
        // UV corners are assigned in order (u0,v0), (u1,v0), (u1,v1), (u0,v1), so corners must be
        // given in that winding; the normal is used as given and not transformed by m.
        float[] us = {u0, u1, u1, u0}, vs = {v0, v0, v1, v1};
        for (int i = 0; i < 4; i++) {
            float x = corners[i * 3], y = corners[i * 3 + 1], z = corners[i * 3 + 2];
            consumer.addVertex(m.m00() * x + m.m10() * y + m.m20() * z + m.m30(),
                    m.m01() * x + m.m11() * y + m.m21() * z + m.m31(),
                    m.m02() * x + m.m12() * y + m.m22() * z + m.m32(),
                    argb, us[i], vs[i], overlay, light, nx, ny, nz);
        }
    }
}
