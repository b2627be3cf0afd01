// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (plain, only what the mods call).
package net.minecraft.client.renderer.texture;

/** The hurt/white flash overlay; NO_OVERLAY packs u 0, v 10 (no tint). */
public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}
}
