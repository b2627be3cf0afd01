package de.ixvenia.b7arsenal.client.hud;

import de.ixvenia.b7arsenal.core.B7;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Drawing toolkit for the arsenal HUD: the shared palette, textured blits, and the plate, panel,
 * inset and bar primitives.
 */
public final class Draw {
    public static final int PLATE       = 0xB0141210; // translucent field under the small plates
    public static final int PLATE_LIGHT = 0xC02A2620;
    public static final int EDGE        = 0xFF5A4A38;
    public static final int BEIGE       = 0xFFC8B48A;
    public static final int RUST        = 0xFFB0602E;
    public static final int TEXT        = 0xFFE8E2D0;
    public static final int DIM         = 0xFF9A9284;
    public static final int GOOD        = 0xFF8FCB6A;
    public static final int BAD         = 0xFFE0604A;
    public static final int WARN        = 0xFFE8A048;

    /** Accent colour by tier index 0..5. */
    public static final int[] TIER = {0xFFB8B8B0, 0xFF7CC860, 0xFF5AA0E8, 0xFFB070E0, 0xFFE8A040, 0xFFE85040};

    /**
     * Both present and absent results are cached. A texture added later stays reported missing
     * until clearCache runs.
     */
    private static final Map<Identifier, Boolean> EXISTS = new HashMap<>();

    private Draw() {}

    /** Full texture id for a path under {@code assets/b7_arsenal/textures/}. */
    public static Identifier tex(String path) {
        // For example, "hud/ammo" becomes textures/hud/ammo.png in our namespace.
        return B7.id("textures/" + path + ".png");
    }

    public static boolean has(Identifier id) {
        return EXISTS.computeIfAbsent(id, i -> Minecraft.getInstance().getResourceManager().getResource(i).isPresent());
    }

    /** Drops cached existence flags. */
    public static void clearCache() {
        EXISTS.clear();
    }

    /** Draws the whole texture at {@code w} x {@code h}, tinted. */
    public static void blit(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h, int tint) {
        // Region and texture size both equal w × h at UV 0,0, so the whole image is stretched onto
        // the rectangle.
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0.0F, 0.0F, w, h, w, h, w, h, tint);
    }

    /** Small plate: translucent field, dark 1px outline, beige left strip, faint top highlight. */
    public static void plate(GuiGraphicsExtractor g, int x, int y, int x2, int y2) {
        g.fill(x, y, x2, y2, PLATE);
        // The outline sits one pixel outside the field on every side, hence the +2 on width and
        // height.
        g.outline(x - 1, y - 1, x2 - x + 2, y2 - y + 2, 0x80000000);
        g.fill(x, y, x + 2, y2, BEIGE); // left accent strip
        // The highlight starts after the 2px strip so it does not cover the strip.
        g.fill(x + 2, y, x2, y + 1, 0x40FFFFFF);
    }

    /** Near-opaque panel with a lighter top/left edge and a dark bottom/right edge. */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int x2, int y2) {
        g.fill(x, y, x2, y2, 0xF01C1A17);
        g.fill(x, y, x2, y + 1, 0xFF4A4036);
        g.fill(x, y2 - 1, x2, y2, 0xFF0A0908);
        g.fill(x, y, x + 1, y2, 0xFF3A3229);
        g.fill(x2 - 1, y, x2, y2, 0xFF0A0908);
    }

    /** Carved-in recess: dark slot with the BEVEL INVERTED (shadow top, light bottom). */
    public static void inset(GuiGraphicsExtractor g, int x, int y, int x2, int y2) {
        g.fill(x, y, x2, y2, 0xC00C0B0A);
        g.fill(x, y, x2, y + 1, 0xFF070606);
        g.fill(x, y2 - 1, x2, y2, 0xFF3A3229);
    }

    /** Track + fill for a continuous bar. Clamped to [0,1]. */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, float frac, int color) {
        frac = Math.max(0f, Math.min(1f, frac));
        g.fill(x, y, x + w, y + h, 0xA0000000); // the track
        // The fill is rounded, so w=50 and frac=0.33 give 17px. Zero width is skipped.
        int fill = Math.round(w * frac);
        if (fill > 0) g.fill(x, y, x + fill, y + h, color);
    }

    /** Linear red-to-green colour for a fraction in [0,1]. */
    public static int ramp(float frac) {
        frac = Math.max(0f, Math.min(1f, frac));
        // A frac of 0 gives RGB 224,80,64. A frac of 1 gives 143,203,106, which matches GOOD. The
        // cast applies before the shift, and the shift binds tighter than the ORs.
        return 0xFF000000 | (int) (224f + -81f * frac) << 16 | (int) (80f + 123f * frac) << 8
                | (int) (64f + 42f * frac);
    }

    /** Multiplies a color's alpha by {@code f}, clamped to [0,1]. */
    public static int alpha(int argb, float f) {
        int a = (argb >>> 24) & 0xFF;
        // An alpha of 0xB0 (176) at f=0.5 becomes 88. RGB is kept unchanged.
        return Math.round(a * Math.max(0f, Math.min(1f, f))) << 24 | (argb & 0xFFFFFF);
    }

    /** Right-aligns a component to {@code x}. */
    public static void textRight(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font,
                                 net.minecraft.network.chat.Component text, int x, int y, int color) {
        // The text is drawn with a shadow.
        g.text(font, text, x - font.width(text), y, color, true);
    }

    public static void textRight(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font,
                                 String text, int x, int y, int color) {
        g.text(font, text, x - font.width(text), y, color, true);
    }

    /** Truncates a string with a trailing ellipsis to fit {@code maxWidth} px at the given font. */
    public static String fit(net.minecraft.client.gui.Font font, String s, int maxWidth) {
        if (font.width(s) <= maxWidth) return s;
        String ell = "…";
        int e = font.width(ell);
        int keep = s.length();
        while (keep > 0 && font.width(s.substring(0, keep)) + e > maxWidth) keep--;
        return s.substring(0, keep) + ell;
    }
}
