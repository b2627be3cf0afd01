/*
 * Paints small effect textures in code and registers them with the client texture manager as
 * dynamic textures. ensureFallbacks fills each image by calling a per-pixel function for every x
 * and y, then packs the result with argb. id caches one identifier per name, so fallback, white
 * and register hand out the same instances. fallback only names a texture; ensureFallbacks must
 * have run for it to exist.
 */
package de.ixvenia.b7arsenal.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import de.ixvenia.b7arsenal.core.B7;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Procedural fallback textures for effects, registered as dynamic textures
 * under {@code dynamic/fx_*} ids.
 */
public final class FxTextures {

    private FxTextures() {}

    /** Plain white — the tint base for non-textured fallbacks. */
    public static Identifier white()            { return id("white"); }
    /**
     * Names starting with "flash" or "impact" share one texture each, so "flash_large" maps to the
     * flash id; other names need an exact match, and unknown ones get white.
     */
    public static Identifier fallback(String n) {
        if (n.startsWith("flash")) return id("flash");
        if (n.startsWith("impact")) return id("impact");
        return switch (n) {
            case "smoke" -> id("smoke");
            case "spark" -> id("spark");
            case "tracer" -> id("tracer");
            default -> id("white");
        };
    }

    private static final Map<String, Identifier> IDS = new HashMap<>();

    private static Identifier id(String name) {
        return IDS.computeIfAbsent(name, n -> B7.id("dynamic/fx_" + n));
    }

    /**
     * Set before painting, so later calls return at once even if a registration below throws.
     */
    private static boolean made;

    public static void ensureFallbacks() {
        if (made) return;
        made = true;
        register("white", 4, 4, (x, y, w, h) -> 0xFFFFFFFF);
        // tracer: bright centre line fading across the width.
        register("tracer", 8, 32, (x, y, w, h) -> {
            // Pixel centres are normalised to 0..1, and across is 0 at the middle column and 1 at
            // the edges. For w = 8, x = 3 gives u = 0.4375, across = 0.125 and core ≈ 0.98.
            float u = (x + 0.5f) / w, v = (y + 0.5f) / h;
            float across = Math.abs(u * 2f - 1f);
            float core = clamp(1f - across * across);
            // Alpha rises over the first quarter of the length and falls over the last two thirds,
            // so it is full only for v between 0.25 and one third.
            float fade = clamp(Math.min(v * 4f, (1f - v) * 1.5f)); // tip + tail ease out
            return argb(core * fade, 1f, 0.92f, 0.75f);
        });
        // flash: warm sunburst — bright core, glowing rays.
        register("flash", 64, 64, (x, y, w, h) -> {
            float dx = (x + 0.5f) / w * 2f - 1f, dy = (y + 0.5f) / h * 2f - 1f;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            double ang = Math.atan2(dy, dx);
            // |cos(3·angle)|^6 peaks six times around the circle, so rays runs from 0.55 to 1 and
            // stretches the glow radius along six spokes.
            float rays = (float) (0.55 + 0.45 * Math.pow(Math.abs(Math.cos(ang * 3.0)), 6));
            float core = clamp(1f - d * 2.4f);
            float glow = clamp(1f - d / rays) * 0.85f;
            float i = clamp(core + glow * glow);
            // Alpha is always 1; the core pulls green and blue up towards white, while the rim
            // stays orange.
            return argb(1f, i, i * (0.62f + 0.38f * core), i * (0.18f + 0.7f * core));
        });
        // smoke: soft blob with opacity noise (no hard edge).
        register("smoke", 32, 32, (x, y, w, h) -> {
            float dx = (x + 0.5f) / w * 2f - 1f, dy = (y + 0.5f) / h * 2f - 1f;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            // The sine–cosine product gives a fixed ripple, keeping noise between 0.5 and 1.
            float noise = (float) (0.75 + 0.25 * Math.sin(x * 1.7 + y * 0.9) * Math.cos(y * 1.3 - x * 0.4));
            return argb(clamp(1f - d) * 0.55f * noise, 0.62f, 0.6f, 0.58f);
        });
        // spark: bright dot fading outward.
        register("spark", 16, 16, (x, y, w, h) -> {
            float dx = (x + 0.5f) / w * 2f - 1f, dy = (y + 0.5f) / h * 2f - 1f;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            float i = clamp(1f - d * 1.3f);
            return argb(1f, i, i * 0.8f, i * 0.4f);
        });
        // impact: dark crater disc + fading dust ring.
        register("impact", 16, 16, (x, y, w, h) -> {
            float dx = (x + 0.5f) / w * 2f - 1f, dy = (y + 0.5f) / h * 2f - 1f;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            // Inside radius 0.32 the disc is nearly opaque and very dark; outside it, alpha falls
            // from 0.6 to 0 at radius 0.87.
            float crater = d < 0.32f ? 0.95f : clamp(1f - (d - 0.32f) / 0.55f) * 0.6f;
            float c = d < 0.32f ? 0.04f : 0.16f;
            return argb(crater, c, c * 0.95f, c * 0.9f);
        });
    }

    private interface Pixel { int at(int x, int y, int w, int h); }

    private static void register(String name, int w, int h, Pixel p) {
        NativeImage img = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setPixel(x, y, p.at(x, y, w, h));
        Identifier id = id(name);
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, img));
    }

    private static float clamp(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }

    /** Packs clamped alpha, red, green and blue into an ARGB int. */
    private static int argb(float a, float r, float g, float b) {
        // Each channel is clamped, scaled to 0..255 and truncated, so 0.5 becomes 127.
        return ((int) (clamp(a) * 255) << 24) | ((int) (clamp(r) * 255) << 16)
                | ((int) (clamp(g) * 255) << 8) | (int) (clamp(b) * 255);
    }
}
