// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (plain: records what is drawn, in screen coordinates).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Collects the GUI drawing of one frame. Nothing is rasterised: every text, fill, blit, item and
 * tooltip is kept in {@link #drawn()} with its corners put through the current pose, the GUI layer
 * it was drawn in ({@link #layer}, set by the host) and its colour, text, texture or item.
 */
public class GuiGraphicsExtractor {
    public enum Kind { TEXT, FILL, OUTLINE, BLIT, ITEM, TOOLTIP }

    /** One thing drawn; x1/y1 is the transformed top-left corner, x2/y2 the bottom-right one. */
    public record Drawn(@Nullable Identifier layer, Kind kind, float x1, float y1, float x2, float y2, int color,
            @Nullable String text, @Nullable Identifier texture, ItemStack item) { }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    /** The GUI layer being drawn (host). */
    public @Nullable Identifier layer;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    public List<Drawn> drawn() { return drawn; }

    /** The texts drawn so far, in order. */
    public List<String> texts() { return drawn.stream().filter(d -> d.text() != null).map(Drawn::text).toList(); }

    private void add(Kind kind, float x1, float y1, float x2, float y2, int color, @Nullable String text, @Nullable Identifier texture, ItemStack item) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        drawn.add(new Drawn(layer, kind, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), color, text, texture, item));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) { add(Kind.FILL, x1, y1, x2, y2, argb, null, null, ItemStack.EMPTY); }

    public void outline(int x, int y, int w, int h, int argb) { add(Kind.OUTLINE, x, y, x + w, y + h, argb, null, null, ItemStack.EMPTY); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int regionW, int regionH, int textureW, int textureH, int tint) {
        // Only the screen rectangle and the tint are kept; u, v, region and texture sizes are
        // ignored, whereas the game samples them.
        add(Kind.BLIT, x, y, x + w, y + h, tint, null, texture, ItemStack.EMPTY);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int textureW, int textureH) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, textureW, textureH, -1);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        // The shadow flag is ignored and no shadow entry is recorded, whereas the game draws an
        // offset dark copy under the text.
        add(Kind.TEXT, x, y, x + font.width(text), y + font.lineHeight, argb, text, null, ItemStack.EMPTY);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) { text(font, text.getString(), x, y, argb, shadow); }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int argb, boolean shadow) {
        for (String line : font.split(text, width)) {
            text(font, line, x, y, argb, shadow);
            y += font.lineHeight;
        }
    }

    public void item(ItemStack stack, int x, int y) { add(Kind.ITEM, x, y, x + 16, y + 16, -1, null, null, stack); }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        // Recorded at once as a zero-size entry at the given point, whereas the game defers the
        // tooltip until the end of the frame.
        add(Kind.TOOLTIP, x, y, x, y, -1, stack.getHoverName().getString(), null, stack);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        add(Kind.TOOLTIP, x, y, x, y, -1, String.join("\n", lines.stream().map(Component::getString).toList()), null, ItemStack.EMPTY);
    }
}
