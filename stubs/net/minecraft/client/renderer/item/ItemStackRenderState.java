// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState (plain: the layers an item model set up).
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    private final List<LayerRenderState> layers = new ArrayList<>();
    private boolean animated;

    public void setAnimated() { animated = true; }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public List<LayerRenderState> layers() { return layers; }

    /** Draws every layer: a special model through its renderer with the argument it was set up with. */
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay) {
        for (LayerRenderState layer : layers) {
            // Only layers that have a special renderer draw anything here; Minecraft also draws a
            // layer's baked quads. The outline and crumbling arguments are always false and 0.
            if (layer.specialRenderer != null) submit(layer.specialRenderer, layer.argument, pose, collector, light, overlay);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void submit(SpecialModelRenderer<T> renderer, @Nullable Object argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay) {
        renderer.submit((T) argument, pose, collector, light, overlay, false, 0);
    }

    public static class LayerRenderState {
        public @Nullable SpecialModelRenderer<?> specialRenderer;
        public @Nullable Object argument;
        public Supplier<Vector3fc[]> extents = () -> new Vector3fc[0];

        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, @Nullable T argument) {
            this.specialRenderer = renderer;
            this.argument = argument;
        }

        public void setExtents(Supplier<Vector3fc[]> extents) { this.extents = extents; }
    }
}
