/*
 * Precomputes render data for a sight attachment once, at construction. It holds the aim, reticle
 * and lens bone indices, rest-pose matrices and aim and reticle anchor points, all taken from the
 * solved rest pose or from the model bounds.
 */
package de.ixvenia.b7arsenal.client.render;

import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.model.GeoPose;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Client-side visual data for a sight attachment item. */
public final class AttachmentVisual {
    public final Identifier id;
    public final GeoModel model;
    public final Identifier texture;
    public final @Nullable Identifier reticle;
    public final int aim;
    public final int reticleBone;
    public final int lens;
    /** Attachment-local rest-pose render matrices, 16 floats per bone. */
    public final float[] restMats;
    public final Vector3f aimPoint = new Vector3f();
    public final Vector3f reticlePoint = new Vector3f();

    public AttachmentVisual(Identifier id, GeoModel model, Identifier texture, @Nullable Identifier reticle) {
        this.id = id;
        this.model = model;
        this.texture = texture;
        this.reticle = reticle;
        // A missing bone gives a negative index, which the checks below treat as absent.
        aim = model.bone("aim");
        reticleBone = model.bone("reticle");
        lens = model.bone("lens");
        GeoPose rest = new GeoPose(model);
        rest.solve();
        // Sixteen floats per bone, one 4x4 matrix each, so index b starts at b*16.
        restMats = new float[model.boneCount() * 16];
        // The identity parent keeps the matrices in attachment-local space.
        rest.writeRenderMatrices(new Matrix4f(), restMats);
        // Without an aim bone, aim at three quarters of the model height.
        if (aim >= 0) rest.point(aim, aimPoint);
        else aimPoint.set(0f, (model.boundsMax[1] + model.boundsMin[1]) * 0.5f
                + (model.boundsMax[1] - model.boundsMin[1]) * 0.25f, 0f);
        // Without a reticle bone, the reticle sits at the aim point's x and y on the model's
        // minimum z face.
        if (reticleBone >= 0) rest.point(reticleBone, reticlePoint);
        else reticlePoint.set(aimPoint.x, aimPoint.y, model.boundsMin[2]);
    }
}
