/*
 * Draws a full-screen scope view: black bars outside a centred square, a reticle texture or drawn
 * crosshair, and a fading border. update and clear set the volatile state, and render reads it
 * each GUI frame and draws nothing while inactive.
 */
package de.ixvenia.b7arsenal.client.render;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Vollbild-Zielfernrohr: schwarzer Rand, Absehen und Randvignette. */
public final class ScopeOverlay {

	private static volatile @Nullable Identifier reticle;
	private static volatile boolean active;
	private static volatile float progress;

	private ScopeOverlay() {}

	public static boolean active() {
		return active;
	}

	/** @param optic die gezeichnete Zieloptik (null, wenn keine aktiv ist). */
	static void update(@Nullable AttachmentVisual optic, float progress) {
		// Activity follows the optic alone; an optic without a reticle texture still activates the
		// overlay and gets the drawn crosshair.
		active = optic != null;
		reticle = (optic == null) ? null : optic.reticle;
		ScopeOverlay.progress = progress;
	}

	static void clear() {
		active = false;
		reticle = null;
	}

	public static void render(GuiGraphicsExtractor gg, DeltaTracker ticks) {
		if (!active)
			return;
		int w = gg.guiWidth();
		int h = gg.guiHeight();
		// The scope square has side min(w, h) and is centred: for 1920 x 1080, s = 1080, x0 = 420
		// and y0 = 0, so only the left and right bars are filled.
		int s = Math.min(w, h);
		int x0 = (w - s) / 2, y0 = (h - s) / 2;
		int black = 0xFF000000;
		if (x0 > 0) {
			gg.fill(0, 0, x0, h, black);
			gg.fill(x0 + s, 0, w, h, black);
		}
		if (y0 > 0) {
			gg.fill(0, 0, w, y0, black);
			gg.fill(0, y0 + s, w, h, black);
		}
		// Reads the volatile field once into a local so the null check and the blit use the same
		// value.
		Identifier reticle = ScopeOverlay.reticle;
		if (reticle != null) {
			gg.blit(RenderPipelines.GUI_TEXTURED, reticle, x0, y0, 0, 0, s, s, s, s);
		} else {
			// Ohne Absehen-Textur: schwarzes Fadenkreuz
			int cx = w / 2, cy = h / 2, t = Math.max(1, s / 400);
			gg.fill(x0, cy - t / 2, x0 + s, cy - t / 2 + t, black);
			gg.fill(cx - t / 2, y0, cx - t / 2 + t, y0 + s, black);
		}
		// Randvignette: nach innen auslaufendes Schwarz
		int layers = Math.max(2, s / 24);
		for (int i = 0; i < layers; i++) {
			// Alpha falls from 153 (255 * 0.6) at the outer ring toward 0 inward; with 45 layers,
			// ring 15 gets 255 * (1 - 15 / 45) * 0.6, truncated to 101.
			int c = (int) (255 * (1f - (float) i / layers) * 0.6f) << 24;
			// The four fills draw the top, bottom, left and right edges of ring i, each one pixel
			// thick.
			gg.fill(x0 + i, y0 + i, x0 + s - i, y0 + i + 1, c);
			gg.fill(x0 + i, y0 + s - i - 1, x0 + s - i, y0 + s - i, c);
			gg.fill(x0 + i, y0 + i, x0 + i + 1, y0 + s - i, c);
			gg.fill(x0 + s - i - 1, y0 + i, x0 + s - i, y0 + s - i, c);
		}
	}
}
