// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer (plain, only what the mods call).
package com.mojang.blaze3d.vertex;

/** Takes the vertices of a render type's geometry. */
public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz);
}
