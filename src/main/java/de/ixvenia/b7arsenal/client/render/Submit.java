package de.ixvenia.b7arsenal.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Zeichnet frei geformte Geometrie durch eine vom Aufrufer gewaehlte
 * <b>RenderType</b>.
 */
public final class Submit {

	private Submit() {}

	/**
	 * Uebergibt der Geometrie die letzte Pose des Stacks und den Vertex-Puffer
	 * fuer den gewaehlten RenderType.
	 */
	public static void custom(MultiBufferSource bufferSource,
			PoseStack poseStack, RenderType renderType, Geometry geometry) {
		// The buffer is taken per call, so each call may use a different RenderType.
		VertexConsumer consumer = bufferSource.getBuffer(renderType);
		// Geometry gets only the top pose, so it cannot push or pop the stack itself.
		geometry.render(poseStack.last(), consumer);
	}

	/** Zeichnet per {@code pose} und {@code consumer}. */
	@FunctionalInterface
	public interface Geometry {
		void render(PoseStack.Pose pose, VertexConsumer consumer);
	}
}
