/*
 * Draws the gun HUD: a custom crosshair and hit marker on a layer above the vanilla crosshair, and
 * a bottom-right ammo plate plus an action hint on a layer above the hotbar. registerLayers hooks
 * both draw methods, and hideVanillaCrosshair cancels the vanilla crosshair while a gun is held.
 * hit() stores the latest hit's time and kind in static fields, which hitMarker reads each frame
 * to fade the marker out. Gun data is read fresh from the local gun state every frame; only the
 * mod-loaded check is cached.
 */
package de.ixvenia.b7arsenal.client.hud;

import de.ixvenia.b7arsenal.client.camera.CameraEffects;
import de.ixvenia.b7arsenal.client.state.FireTiming;
import de.ixvenia.b7arsenal.client.state.Hints;
import de.ixvenia.b7arsenal.client.state.LocalGun;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.progression.Quality;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class GunHud {

	private GunHud() {
	}

	/**
	 * Both callbacks are registered above vanilla layers, so they draw over the crosshair slot and
	 * the hotbar respectively.
	 */
	public static void registerLayers(RegisterGuiLayersEvent e) {
		e.registerAbove(VanillaGuiLayers.CROSSHAIR, B7.id("crosshair"), GunHud::crosshair);
		e.registerAbove(VanillaGuiLayers.HOTBAR, B7.id("gun_hud"), GunHud::ammo);
	}

	// ===== Treffer-Markierung ====

	private static long hitAt;
	private static boolean hitHead;
	private static boolean hitKill;
	private static boolean hitArmor;
	/**
	 * Boxed so that null can mean the check has not run yet.
	 */
	private static Boolean dtcCore;

	/**
	 * A new hit overwrites the previous one and restarts its fade, so only the latest hit is ever
	 * shown.
	 */
	public static void hit(boolean head, boolean kill, boolean armor) {
		hitAt = Util.getMillis();
		hitHead = head;
		hitKill = kill;
		hitArmor = armor;
	}

	private static boolean firstPerson(Minecraft mc) {
		return mc.options.getCameraType().isFirstPerson();
	}

	// ===== Vanilla-Kreuzhaar beim Halten einer Waffe ausblenden ======

	public static void hideVanillaCrosshair(RenderGuiLayerEvent.Pre e) {
		// Cancelling needs both the main-hand stack to be a gun and the local gun state to report
		// holding one; other layers pass through untouched.
		if (e.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
			Minecraft mc = Minecraft.getInstance();
			if (mc.player != null && GunStacks.isGun(mc.player.getMainHandItem())
					&& LocalGun.I.holdingGun()) {
				e.setCanceled(true);
			}
		}
	}

	// ===== Kreuzhaar =================================

	private static void crosshair(GuiGraphicsExtractor g, DeltaTracker dt) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer p = mc.player;
		LocalGun gun = LocalGun.I;
		// Returning here also skips the hit marker, so it is hidden in third person, with the HUD
		// hidden or while a screen is open.
		if (p == null || mc.gui.hud.isHidden() || !gun.holdingGun() || !firstPerson(mc)
				|| mc.gui.screen() != null) {
			return;
		}
		GunDef def = gun.def();
		GunStats s = gun.stats();
		if (def == null || s == null) {
			return;
		}
		int cx = g.guiWidth() / 2;
		int cy = g.guiHeight() / 2;
		float aim = gun.aimProgress();
		boolean show = B7Config.on(B7Config.CLIENT.showCrosshair, true) && !p.isSpectator();
		// Guns with def.crosshair keep full opacity; otherwise the crosshair fades while aiming
		// and is gone at aim 1/2.2, about 0.455. Example: aim 0.25 gives 1 - 0.55 = 0.45.
		float scopeK = def.crosshair ? 1.0f : 1.0f - Math.min(1f, aim * 2.2f);

		// Below 0.02 opacity or while reloading the crosshair is skipped, but the hit marker below
		// still draws.
		if (show && scopeK > 0.02f && !gun.reloading()) {
			// Squared horizontal velocity above 0.0016 means more than 0.04 blocks per tick.
			boolean move = p.getDeltaMovement().horizontalDistanceSqr() > 0.0016;
			// Spread counts as aimed once aim passes 0.5, then firing bloom is added; FireTiming
			// turns it into a pixel gap using the current FOV and GUI height.
			double spread = s.spread(aim > 0.5f, gun.prone(), p.isCrouching(), move) + gun.bloom();
			int gap = FireTiming.crosshairGap((float) spread, CameraEffects.lastFov(), g.guiHeight());
			int col = Draw.alpha(0xFFF0EBDD, scopeK * 0.9f);
			int shadow = Draw.alpha(0xFF000000, scopeK * 0.45f);
			// Multi-pellet guns get shorter arms to leave room for the diagonal ticks.
			int len = s.pellets > 1 ? 3 : 5;
			// vier Arme, jeder mit 1px-Schatten unter sich
			line(g, cx - gap - len, cy, cx - gap, cy + 1, col, shadow);
			// The right and lower arms start at gap + 1 so they mirror the left and upper ones
			// around the centre pixel. Example gap 3, len 5: the left arm covers cx-8 to cx-4, the
			// right cx+4 to cx+8.
			line(g, cx + gap + 1, cy, cx + gap + 1 + len, cy + 1, col, shadow);
			line(g, cx, cy - gap - len, cx + 1, cy - gap, col, shadow);
			line(g, cx, cy + gap + 1, cx + 1, cy + gap + 2 + len - 1, col, shadow);
			if (s.pellets > 1) {
				// Schrot: vier Diagonal-Striche
				int q = gap + 2;
				// Each corner gets a 2x1 tick at offset gap + 2 from the centre.
				line(g, cx - q, cy - q, cx - q + 2, cy - q + 1, col, shadow);
				line(g, cx + q - 1, cy - q, cx + q + 1, cy - q + 1, col, shadow);
				line(g, cx - q, cy + q, cx - q + 2, cy + q + 1, col, shadow);
				line(g, cx + q - 1, cy + q, cx + q + 1, cy + q + 1, col, shadow);
			}
			g.fill(cx, cy, cx + 1, cy + 1, Draw.alpha(0xFFFFFFFF, scopeK * 0.6f));
		}
		hitMarker(g, cx, cy);
	}

	private static void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int col, int shadow) {
		// The shadow is filled first, one pixel down-right, so the coloured bar covers it.
		g.fill(x0 + 1, y0 + 1, x1 + 1, y1 + 1, shadow);
		g.fill(x0, y0, x1, y1, col);
	}

	private static void hitMarker(GuiGraphicsExtractor g, int cx, int cy) {
		// hitAt of 0 means no hit has happened yet; kill markers last 450 ms, all others 260 ms.
		long age = Util.getMillis() - hitAt;
		long life = hitKill ? 450 : 260;
		if (hitAt == 0 || age > life) {
			return;
		}
		// Alpha falls linearly from 1 to 0 over the lifetime. Example: kill at age 225 ms gives a
		// = 0.5.
		float a = 1f - (float) age / life;
		// Colour priority is kill, head, armor, plain; it is used only by the untextured fallback,
		// the texture is tinted white.
		int col = hitKill ? 0xFFE84030 : hitHead ? 0xFFF0A040 : hitArmor ? 0xFF9AB0C8 : 0xFFF4F0E6;
		Identifier tex = Draw.tex("gui/hud/" + (hitKill ? "hitmarker_kill" : hitHead ? "hitmarker_head" : "hitmarker"));
		if (Draw.has(tex)) {
			Draw.blit(g, tex, cx - 8, cy - 8, 16, 16, Draw.alpha(0xFFFFFFFF, a));
		} else {
			// Fallback draws four arms rotated into an X that drift outward from 4 to 6 pixels as
			// they fade; a = 0.5 gives off = 5.
			int off = 4 + (int) ((1f - a) * 2f);
			int len = hitKill ? 6 : 4;
			g.pose().pushMatrix();
			// Translating to the pixel centre makes the 45 degree rotation pivot on the
			// crosshair's centre pixel.
			g.pose().translate(cx + 0.5f, cy + 0.5f);
			g.pose().rotate((float) Math.toRadians(45));
			int c = Draw.alpha(col, a);
			g.fill(-off - len, 0, -off, 1, c);
			g.fill(off, 0, off + len, 1, c);
			g.fill(0, -off - len, 1, -off, c);
			g.fill(0, off, 1, off + len, c);
			g.pose().popMatrix();
		}
	}

	// ===== Ammo-HUD, eine Plakette rechts unten ========

	private static void ammo(GuiGraphicsExtractor g, DeltaTracker dt) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer p = mc.player;
		LocalGun gun = LocalGun.I;
		if (p == null || mc.gui.hud.isHidden() || p.isSpectator()) {
			return;
		}
		// The hint is drawn before the gun check, so it shows even without a gun, and outside the
		// hudScale transform.
		drawHint(g, mc.font);
		if (!gun.holdingGun() || !B7Config.on(B7Config.CLIENT.showHud, true)) {
			return;
		}
		GunDef def = gun.def();
		GunStats s = gun.stats();
		ItemStack st = gun.stack();
		if (def == null || s == null) {
			return;
		}
		Font f = mc.font;
		// W and H are the GUI size in scaled units, keeping the plate anchored to the corner.
		// Example: width 480 at scale 1.5 gives W = 320.
		float scale = (float) B7Config.num(B7Config.CLIENT.hudScale, 1.0);
		int W = Math.round(g.guiWidth() / scale);
		int H = Math.round(g.guiHeight() / scale);
		g.pose().pushMatrix();
		g.pose().scale(scale, scale);

		// Plakette
		int pw = 118;
		int ph = 40;
		int px = W - 8 - pw;
		int py = H - 8 - ph;
		Draw.plate(g, px, py, px + pw, py + ph);

		boolean costs = gun.inventoryFed();
		boolean infinite = gun.infinite();
		int ammo = gun.rounds();
		// Capacity is clamped to at least 1.
		int cap = Math.max(1, gun.capacity());
		int reserve = gun.reserve();
		boolean creative = p.hasInfiniteMaterials();

		// Hauptzahl, doppelt skaliert
		String main = infinite ? "\u221e" : String.valueOf(costs ? reserve : ammo);
		// A magazine gun turns red when empty and warns at a quarter of capacity or less, at least
		// 1. Example: cap 30 warns at 7 rounds.
		int mainCol = costs || infinite ? Draw.TEXT
				: ammo == 0 ? Draw.BAD : ammo <= Math.max(1, cap / 4) ? Draw.WARN : Draw.TEXT;
		// Kaputte Waffe: rot
		if (GunStacks.isBroken(st)) {
			mainCol = Draw.BAD;
		}
		int mx = px + 8;
		int my = py + 5;
		g.pose().pushMatrix();
		g.pose().translate(mx, my);
		// Double scale is wrapped in its own push and pop, which is why the width is doubled
		// below.
		g.pose().scale(2.0f, 2.0f);
		g.text(f, main, 0, 0, mainCol, true);
		g.pose().popMatrix();

		// Reserve rechts neben der grossen Zahl
		int mainW = f.width(main) * 2;
		if (!costs && !infinite) {
			// The reserve goes red at zero unless the player is in creative, which shows infinity
			// instead.
			String res = creative ? "/ \u221e" : "/ " + reserve;
			g.text(f, res, mx + 3 + mainW, my + 7, reserve == 0 && !creative ? Draw.BAD : Draw.DIM, true);
		}

		// Qualitaets-Segmente, sechs Striche rechts oben, farbig nach Rang
		if (!dtcCore() && B7Config.on(B7Config.SERVER.qualityEnabled, true)
				&& Quality.assigned(st)) {
			int tier = Quality.of(st);
			for (int i = 0; i < 6; i++) {
				int sx = px + pw - 6 - (6 - i) * 5;
				g.fill(sx, py + 4, sx + 4, py + 7, i < tier ? Draw.TIER[tier - 1] : 0x50FFFFFF);
			}
		}

		// Feuermodus
		FireMode mode = gun.fireMode();
		MutableComponent ms = Component.translatable(mode.translationKey());
		Identifier modeTex = Draw.tex("gui/hud/fire_" + mode.getSerializedName());
		int modeY = py + 25;
		// A broken gun shows the broken label in place of the fire mode; with a mode icon the
		// label shifts right to px + 27.
		if (GunStacks.isBroken(st)) {
			// Kaputte Waffe: Hinweis statt Feuermodus
			g.text(f, Component.translatableWithFallback("hud.b7_arsenal.broken", "BROKEN"), px + 8, modeY,
					Draw.BAD, true);
		} else if (Draw.has(modeTex)) {
			Draw.blit(g, modeTex, px + 8, modeY, 16, 8, 0xFFFFFFFF);
			g.text(f, ms, px + 27, modeY, Draw.BEIGE, true);
		} else {
			g.text(f, ms, px + 8, modeY, Draw.BEIGE, true);
		}

		// Kalibername
		Item ammoItem = BuiltInRegistries.ITEM.getOptional(def.ammo).orElse(null);
		if (ammoItem != null) {
			String cal = Draw.fit(f, Component.translatable(ammoItem.getDescriptionId()).getString(), 62);
			Draw.textRight(g, f, cal, px + pw - 4, modeY, Draw.DIM);
		}

		// Haltbarkeit, duenne Leiste am unteren Rand
		Integer maxDamage = st.get(DataComponents.MAX_DAMAGE);
		// Remaining durability fraction. Example: max 200, damage 50 gives 0.75.
		if (maxDamage != null && maxDamage > 0) {
			float frac = 1f - st.getOrDefault(DataComponents.DAMAGE, 0) / (float) maxDamage;
			Draw.bar(g, px + 2, py + ph - 3, pw - 2, 2, frac, Draw.ramp(frac));
		}

		// Magazin-Pips ueber der Plakette, nur bei Magazinen bis 60 Schuss
		if (!costs && !infinite && cap <= 60) {
			Identifier roundTex = Draw.tex("gui/hud/round_" + roundType(def));
			// Texturierte Pips bis 12, sonst schmale Balken
			if (cap <= 12 && Draw.has(roundTex)) {
				int pipsW = cap * 5;
				int sx = px + pw - pipsW;
				int pipY = py - 11;
				for (int i = 0; i < cap; i++) {
					Draw.blit(g, roundTex, sx + i * 5, pipY, 4, 8, i < ammo ? 0xFFFFFFFF : 0x40FFFFFF);
				}
			} else {
				int h = 5;
				int gap = 1;
				int w = cap > 40 ? 1 : 2;
				int totalW = cap * (w + gap);
				int sx = px + pw - totalW;
				int y2 = py - h - 3;
				for (int i = 0; i < cap; i++) {
					int x2 = sx + i * (w + gap);
					g.fill(x2, y2, x2 + w, y2 + h, i < ammo ? 0xFFD8B060 : 0x50FFFFFF);
				}
			}
		}

		// Reload-Balken
		int barY = py - 16;
		// Reload and heat share the row 16 above the plate; reloading takes precedence.
		if (gun.reloading()) {
			g.text(f, Component.translatable("hud.b7_arsenal.reloading"), px + 4, barY - 9, Draw.BEIGE, true);
			Draw.bar(g, px + 4, barY, pw - 4, 3, gun.reloadProgress(), Draw.BEIGE);
		}
		// Heat-Balken, nur bei Hitze oder Ueberhitzen.
		// Teilt sich die Zeile mit dem Reload-Balken
		else if (def.heat != null) {
			float heat = gun.heatFraction();
			boolean ov = gun.overheated();
			// Heat shows only above 1% or when overheated, red when overheated, warning above 75%,
			// rust otherwise.
			if (heat > 0.01f || ov) {
				if (ov) {
					g.text(f, Component.translatable("hud.b7_arsenal.overheat"), px + 4, barY - 9, Draw.BAD, true);
				}
				int hc = ov ? Draw.BAD : heat > 0.75f ? Draw.WARN : Draw.RUST;
				Draw.bar(g, px + 4, barY, pw - 4, 3, heat, hc);
			}
		}
		// Pops the hudScale transform pushed before the plate.
		g.pose().popMatrix();
	}

	/** Textur-Variante der Pips nach Waffenkategorie. **/
	private static String roundType(GunDef def) {
		// Unknown categories fall back to the rifle pips.
		return switch (def.category) {
			case "pistol", "smg" -> "pistol";
			case "shotgun" -> "shotgun";
			case "sniper", "launcher" -> "big";
			default -> "rifle";
		};
	}

	/** Aktionshinweis ueber der Hotbar. **/
	private static void drawHint(GuiGraphicsExtractor g, Font font) {
		Component hint = Hints.text();
		if (hint == null) {
			return;
		}
		float a = Hints.alpha();
		int tw = font.width(hint);
		int x = g.guiWidth() / 2 - tw / 2;
		// Centred horizontally, 72 units above the bottom edge; both fills and the text fade with
		// the hint's alpha.
		int y = g.guiHeight() - 72;
		// schmale Plakette mit linkem Akzentstrich
		g.fill(x - 4, y - 3, x + tw + 4, y + 11, Draw.alpha(0xA0141210, a));
		g.fill(x - 4, y - 3, x - 2, y + 11, Draw.alpha(Draw.BEIGE, a));
		g.text(font, hint, x, y, Draw.alpha(Hints.color(), a), true);
	}

	// Prueft einmalig, ob die Mod "b7_core" geladen ist
	private static boolean dtcCore() {
		if (dtcCore == null) {
			// Cached after the first call, including a false result when ModList is not yet
			// available.
			dtcCore = ModList.get() != null && ModList.get().isLoaded("b7_core");
		}
		return dtcCore;
	}
}
