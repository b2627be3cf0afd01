// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (plain, only what the mods call).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
