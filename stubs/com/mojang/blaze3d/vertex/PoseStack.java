// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (plain: a stack of position and normal matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** The transform stack renderers draw through. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() {
        Pose top = last();
        stack.push(new Pose(new Matrix4f(top.pose()), new Matrix3f(top.normal())));
    }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }

    public void rotate(Quaternionfc rotation) {
        last().pose().rotate(rotation);
        last().normal().rotate(rotation);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
        // Minecraft compares absolute values and flips the normals' signs for a uniform negative
        // scale; here such a scale leaves the normals unchanged.
        if (x != y || y != z) last().normal().scale(1f / x, 1f / y, 1f / z);
    }

    /** One entry: where vertices go, and how normals turn. */
    public record Pose(Matrix4f pose, Matrix3f normal) { }
}
