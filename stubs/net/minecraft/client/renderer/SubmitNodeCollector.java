// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector (plain: records the geometry submitted to it).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Collects what a frame draws. There is no renderer: each submission runs its geometry callback at once
 * with a copy of the current pose, and the vertices it emits are kept in {@link #submitted}.
 */
public class SubmitNodeCollector {
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) { }

    public record Submitted(RenderType type, List<Vertex> vertices) { }

    public final List<Submitted> submitted = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last();
        List<Vertex> vertices = new ArrayList<>();
        renderer.render(new PoseStack.Pose(new Matrix4f(pose.pose()), new Matrix3f(pose.normal())),
                (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz)));
        submitted.add(new Submitted(type, vertices));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
