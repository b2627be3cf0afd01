/*
 * Parses one gun's JSON object into typed fields in a single constructor pass, filling in a fixed
 * default wherever a key or block is absent. Optional blocks such as knowledge, burst, bolt,
 * melee, heat, trigger delay and shell become null when missing. Groups such as times, spread,
 * move speed and recoil are built either way. Lists are copied and sets and maps are wrapped
 * unmodifiable before being stored. Accessor methods then turn the stored arrays into values for a
 * tier, upgrade level or fire mode, and compat reads straight from the kept raw JSON.
 */
package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.progression.SkillFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A gun definition parsed from JSON.
 * Holds the parsed scalars; typed nested records group them; the raw JSON is kept for blocks
 * read elsewhere (such as compat).
 */
public final class GunDef {
	public final Identifier id;
	public final String category;
	public final String archetype;
	public final int sort;
	public final @Nullable Knowledge knowledge;

	public final SkillFamily skillFamily;
	public final @Nullable String skillRole;
	public final int defaultQuality;

	/**
	 * Indexed through damageFor with the tier; the built-in default holds six entries rising from
	 * 5 to 6.25.
	 */
	public final float[] damageByTier;
	public final float[] blockByTier;
	public final int[] durabilityByTier;
	public final int slotCap;
	public final List<AttachmentSlot> slotCategories;

	public final Identifier ammo;
	public final int magazine;
	/**
	 * Null when magazine_ext is absent, in which case capacity always returns the base magazine.
	 */
	public final int @Nullable [] magazineExt;
	public final Action action;
	public final int rpm;
	public final List<FireMode> fireModes;
	public final @Nullable Burst burst;
	/**
	 * Holds only the modes listed under mode_adjust; adjust supplies the all-zero NONE for any
	 * other mode.
	 */
	public final Map<FireMode, ModeAdjust> modeAdjust;

	public final Projectile projectile;
	public final Reload reload;
	public final @Nullable Bolt bolt;
	public final Times times;
	public final float weight;
	public final MoveSpeed moveSpeed;
	public final Recoil recoil;
	public final Spread spread;
	public final @Nullable Melee melee;

	public final List<AttachmentSlot> slots;
	public final Set<Identifier> attachments;
	public final Map<AttachmentSlot, Identifier> builtin;
	public final Map<Identifier, AttachmentOverride> overrides;
	public final @Nullable Heat heat;
	public final @Nullable TriggerDelay triggerDelay;
	public final boolean canProne;
	public final SoundRange soundRange;
	public final View view;
	public final @Nullable Shell shell;
	public final int tracerColor;
	public final boolean crosshair;
	public final float hurtBob;

	/**
	 * Kept as given, so compat lookups see keys this constructor never parses.
	 */
	public final JsonObject raw;

	/**
	 * Each field is assigned exactly once from the object j, with no validation beyond the clamps
	 * and fallbacks noted below.
	 */
	public GunDef(Identifier id, JsonObject j) {
		this.id = id;
		this.raw = j;
		this.category = Json.s(j, "category", "rifle");
		this.archetype = Json.s(j, "archetype", "rifle_ar");
		this.sort = Json.i(j, "sort", 0);
		var k = Json.obj(j, "knowledge");
		this.knowledge = k == null ? null : new Knowledge(Json.s(k, "series", "feuerlinie"),
				Json.i(k, "level", 1));
		// skill_family falls back to the string COMPACT before the enum lookup, not to an enum
		// constant.
		this.skillFamily = SkillFamily.byName(Json.s(j, "skill_family", "COMPACT"));
		this.skillRole = Json.s(j, "skill_role", null);
		this.defaultQuality = Json.i(j, "default_quality", 1);

		float[] dmg = Json.floats(j, "damage_by_tier");
		// A present damage_by_tier array replaces the whole default; it is not merged entry by
		// entry.
		this.damageByTier = dmg != null ? dmg : new float[] { 5, 5.25f, 5.5f, 5.75f, 6, 6.25f };
		float[] blk = Json.floats(j, "block_by_tier");
		this.blockByTier = blk != null ? blk : new float[] { 1, 1.15f, 1.3f, 1.45f, 1.6f, 1.75f };
		int[] dur = Json.ints(j, "durability_by_tier");
		this.durabilityByTier = dur != null ? dur : new int[] { 400, 460, 520, 580, 640, 700 };
		this.slotCap = Json.i(j, "slot_cap", 4);
		this.slotCategories = slotList(Json.strings(j, "slot_categories"));

		Identifier ammoId = Json.id(j, "ammo");
		this.ammo = ammoId != null ? ammoId : Identifier.fromNamespaceAndPath("b7_arsenal", "ammo_9mm");
		this.magazine = Json.i(j, "magazine", 0);
		this.magazineExt = Json.ints(j, "magazine_ext");
		// Any unrecognised action string, including a typo, silently becomes CLOSED_BOLT.
		this.action = switch (Json.s(j, "action", "closed_bolt")) {
			case "open_bolt" -> Action.OPEN_BOLT;
			case "manual" -> Action.MANUAL;
			default -> Action.CLOSED_BOLT;
		};
		// Clamped to at least 1, so an rpm of 0 or below in the JSON becomes 1.
		this.rpm = Math.max(1, Json.i(j, "rpm", 600));
		List<FireMode> modes = new ArrayList<>();
		for (String m : Json.strings(j, "fire_modes")) {
			modes.add(FireMode.byName(m));
		}
		// A gun with no listed fire modes still gets SEMI, so fireModes is never empty.
		if (modes.isEmpty()) {
			modes.add(FireMode.SEMI);
		}
		this.fireModes = List.copyOf(modes);
		var b = Json.obj(j, "burst");
		// The burst rpm defaults to the gun's already clamped rpm, not to the raw JSON value.
		this.burst = b == null ? null : new Burst(Json.i(b, "count", 3), Json.i(b, "rpm", this.rpm),
				Json.f(b, "interval", 0.3f), Json.b(b, "continuous", false));
		EnumMap<FireMode, ModeAdjust> adjust = new EnumMap<>(FireMode.class);
		var ma = Json.obj(j, "mode_adjust");
		if (ma != null) {
			for (var e : ma.entrySet()) {
				// Each mode_adjust value must be a JSON object; Gson throws on any other element,
				// which aborts construction.
				var o = e.getValue().getAsJsonObject();
				adjust.put(FireMode.byName(e.getKey()), new ModeAdjust(
						Json.f(o, "damage", 0), Json.f(o, "rpm", 0), Json.f(o, "speed", 0),
						Json.f(o, "knockback", 0), Json.f(o, "armor_pen", 0), Json.f(o, "headshot", 0),
						Json.f(o, "aim_spread", 0), Json.f(o, "spread", 0)));
			}
		}
		this.modeAdjust = Collections.unmodifiableMap(adjust);

		var proj = Json.obj(j, "projectile");
		var expl = Json.obj(proj, "explosion");
		Explosion explosion = expl == null ? null : new Explosion(
				Json.f(expl, "radius", 3), Json.b(expl, "knockback", true),
				Json.b(expl, "break_blocks", false), Json.f(expl, "fuse", 30),
				Json.floats(expl, "damage_by_tier"), Json.floats(expl, "block_by_tier"),
				Json.f(expl, "damage", 5));
		float[][] fall = Json.rows(proj, "falloff");
		if (fall.length == 0) {
			// A single row with an infinite threshold makes falloffFactor return 1 at every
			// distance.
			fall = new float[][] { { Float.POSITIVE_INFINITY, 1 } };
		}
		this.projectile = new Projectile(Math.max(1, Json.i(proj, "pellets", 1)),
				Json.f(proj, "speed", 200), Json.f(proj, "gravity", 0.15f), Json.f(proj, "drag", 0.02f),
				Json.f(proj, "life", 0.8f), Json.i(proj, "pierce", 1), Json.f(proj, "knockback", 0),
				Json.f(proj, "armor_pen", 0), Json.f(proj, "headshot", 1.5f), fall,
				Json.f(proj, "reference_damage", 5),
				proj != null && proj.has("tracer_interval") ? Json.i(proj, "tracer_interval", 0) : -1,
				Json.b(proj, "ignite_entity", false), Json.b(proj, "ignite_block", false),
				Json.f(proj, "ignite_time", 2), explosion);

		this.reload = parseReload(Json.obj(j, "reload"));
		var bolt = Json.obj(j, "bolt");
		this.bolt = bolt == null ? null : new Bolt(Json.f(bolt, "time", 0.8f), Json.f(bolt, "feed", 0.5f));
		var t = Json.obj(j, "times");
		this.times = new Times(Json.f(t, "draw", 0.4f), Json.f(t, "holster", 0.4f),
				Json.f(t, "aim", 0.2f), Json.f(t, "sprint", 0.2f));
		this.weight = Json.f(j, "weight", 3);
		var ms = Json.obj(j, "move_speed");
		this.moveSpeed = new MoveSpeed(
				Json.f(ms, "base", 0), Json.f(ms, "aim", 0), Json.f(ms, "reload", 0));
		var rc = Json.obj(j, "recoil");
		this.recoil = new Recoil(Json.rows(rc, "pitch"), Json.rows(rc, "yaw"), Json.f(rc, "prone", 1));
		var sp = Json.obj(j, "spread");
		this.spread = new Spread(Json.f(sp, "stand", 3), Json.f(sp, "move", 4), Json.f(sp, "sneak", 2),
				Json.f(sp, "prone", 1.5f), Json.f(sp, "aim", 0.2f));
		var mel = Json.obj(j, "melee");
		this.melee = mel == null ? null : new Melee(Json.f(mel, "reach", 1), Json.f(mel, "cooldown", 0.7f),
				MeleeData.parse(Json.obj(mel, "default")));

		this.slots = slotList(Json.strings(j, "slots"));
		// A LinkedHashSet drops duplicate ids while keeping the first-seen order, and strings that
		// fail Identifier.tryParse are skipped.
		Set<Identifier> att = new LinkedHashSet<>();
		for (String s : Json.strings(j, "attachments")) {
			Identifier aid = Identifier.tryParse(s);
			if (aid != null) {
				att.add(aid);
			}
		}
		this.attachments = Collections.unmodifiableSet(att);
		var bi = Json.obj(j, "builtin");
		// Entries with an unknown slot name or an unparsable id are dropped, and the EnumMap
		// iterates in slot declaration order rather than JSON order.
		EnumMap<AttachmentSlot, Identifier> builtinMap = new EnumMap<>(AttachmentSlot.class);
		if (bi != null) {
			for (var e : bi.entrySet()) {
				AttachmentSlot sl = AttachmentSlot.byName(e.getKey());
				Identifier aid = Identifier.tryParse(e.getValue().getAsString());
				if (sl != null && aid != null) {
					builtinMap.put(sl, aid);
				}
			}
		}
		this.builtin = Collections.unmodifiableMap(builtinMap);
		Map<Identifier, AttachmentOverride> ov = new HashMap<>();
		var ao = Json.obj(j, "attachment_overrides");
		if (ao != null) {
			for (var e : ao.entrySet()) {
				var o = e.getValue().getAsJsonObject();
				var r = Json.obj(o, "recoil");
				Identifier aid = Identifier.tryParse(e.getKey());
				if (aid != null) {
					// weight defaults to NaN rather than 0, which keeps an absent weight
					// distinguishable through Float.isNaN.
					ov.put(aid, new AttachmentOverride(Json.f(o, "weight", Float.NaN),
							Json.f(o, "ads_add", 0), Json.f(o, "spread_add", 0),
							Json.f(r, "pitch", 0), Json.f(r, "yaw", 0)));
				}
			}
		}
		this.overrides = Collections.unmodifiableMap(ov);

		var heat = Json.obj(j, "heat");
		// Only the first two elements of each array are read, as the minimum and maximum; a
		// missing array gives 1 for both.
		float[] hs = Json.floats(heat, "spread"), hr = Json.floats(heat, "rpm");
		this.heat = heat == null ? null : new Heat(Json.f(heat, "max", 100), Json.f(heat, "per_shot", 1),
				Json.f(heat, "cooling", 4), Json.f(heat, "cooling_delay", 500),
				Json.f(heat, "overheat_time", 3000),
				hs != null ? hs[0] : 1, hs != null ? hs[1] : 1, hr != null ? hr[0] : 1, hr != null ? hr[1] : 1);
		var td = Json.obj(j, "trigger_delay");
		this.triggerDelay = td == null ? null : new TriggerDelay(Json.s(td, "type", "auto"),
				Json.f(td, "increase", 0.1f), Json.f(td, "decrease", 0.1f), Json.f(td, "on_fire", 0),
				Json.f(td, "max", 1), Json.f(td, "threshold", 1));
		this.canProne = Json.b(j, "can_prone", true);
		var sr = Json.obj(j, "sound_range");
		this.soundRange = new SoundRange(Json.f(sr, "fire", 1), Json.f(sr, "silenced", 1));
		var view = Json.obj(j, "view");
		this.view = new View(Json.f(view, "iron_zoom", 1.2f), Json.f(view, "model_fov", 60));
		var sh = Json.obj(j, "shell");
		this.shell = sh == null ? null : new Shell(nz(Json.floats(sh, "velocity")),
				nz(Json.floats(sh, "random")), nz(Json.floats(sh, "accel")), nz(Json.floats(sh, "spin")),
				Json.f(sh, "life", 1));
		// A missing tracer_color still goes through parseColor via the "#FFCC88" default string.
		this.tracerColor = parseColor(Json.s(j, "tracer_color", "#FFCC88"));
		this.crosshair = Json.b(j, "crosshair", false);
		this.hurtBob = Json.f(j, "hurt_bob", 0.05f);
	}

	/**
	 * Replaces a missing array or one shorter than three elements with a zero vector. A longer
	 * array is returned unchanged.
	 */
	private static float[] nz(float @Nullable [] a) {
		return a != null && a.length >= 3 ? a : new float[] { 0, 0, 0 };
	}

	/**
	 * Resolves slot names in order, dropping unknown names and any repeat of a slot already added.
	 * For example, a list naming one valid slot twice plus one unknown name yields a
	 * single-element list.
	 */
	private static List<AttachmentSlot> slotList(List<String> names) {
		List<AttachmentSlot> out = new ArrayList<>();
		for (String n : names) {
			AttachmentSlot s = AttachmentSlot.byName(n);
			if (s != null && !out.contains(s)) {
				out.add(s);
			}
		}
		return List.copyOf(out);
	}

	static int parseColor(@Nullable String s) {
		if (s == null) {
			return 0xFFCC88;
		}
		try {
			// The leading '#' is optional. Masking keeps the low 24 bits, so "#1FFCC88" gives
			// 0xFFCC88. A value such as "FFFFFFFF" overflows int, so parseInt throws and the
			// fallback is returned.
			return Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16) & 0xFFFFFF;
		} catch (NumberFormatException e) {
			return 0xFFCC88;
		}
	}

	private static @Nullable Phase phase(@Nullable JsonObject o) {
		return o == null ? null : new Phase(Json.f(o, "feed", 1), Json.f(o, "total", 1.5f));
	}

	private static Reload parseReload(@Nullable JsonObject r) {
		// An absent reload block or an unknown type string falls through to MAGAZINE.
		ReloadType type = switch (Json.s(r, "type", "magazine")) {
			case "tube" -> ReloadType.TUBE;
			case "clip" -> ReloadType.CLIP;
			case "inventory" -> ReloadType.INVENTORY;
			default -> ReloadType.MAGAZINE;
		};
		List<ExtPhases> ext = new ArrayList<>();
		var extA = Json.arr(r, "ext");
		if (extA != null) {
			for (var el : extA) {
				var o = el.getAsJsonObject();
				// List position matters: the entry at index k-1 serves upgrade level k in
				// Reload.phase.
				ext.add(new ExtPhases(phase(Json.obj(o, "tactical")), phase(Json.obj(o, "empty"))));
			}
		}
		var tube = Json.obj(r, "tube");
		var clip = Json.obj(r, "clip");
		return new Reload(type, Json.b(r, "infinite", false),
				phase(Json.obj(r, "tactical")), phase(Json.obj(r, "empty")), List.copyOf(ext),
				tube == null ? null : new Tube(Json.f(tube, "intro", 0.4f), Json.f(tube, "intro_empty", 1),
						Json.f(tube, "intro_empty_feed", 0.7f), Json.f(tube, "loop", 0.6f),
						Json.f(tube, "loop_feed", 0.3f), Json.f(tube, "end", 0.3f),
						Json.f(tube, "loop_alt", Float.NaN), Json.f(tube, "loop_alt_feed", Float.NaN),
						Json.f(tube, "intro_empty_semi", Float.NaN),
						Json.f(tube, "intro_empty_feed_semi", Float.NaN)),
				clip == null ? null : new Clip(Json.f(clip, "load", 3), Json.f(clip, "load_feed", 2.5f),
						Json.f(clip, "round_lost", 0)),
				phase(Json.obj(r, "empty_slide_lock")), Json.b(r, "break_action", false));
	}

	// ── Accessors ──────────────────────────────────────────────────────────────

	public float damageFor(int tier) {
		// 5 is the value handed to Json.tier as its fallback, equal to the first entry of the
		// default damage table.
		return Json.tier(damageByTier, tier, 5);
	}

	public float blockDamageFor(int tier) {
		return Json.tier(blockByTier, tier, 1);
	}

	public int durabilityFor(int tier) {
		// Tier 1 maps to index 0, and out-of-range tiers are clamped to the ends. With the default
		// table, tier 0 gives 400 and tier 9 gives 700. For an empty array the index is computed
		// but never used, because the length check below returns 400 first.
		int i = Math.max(0, Math.min(durabilityByTier.length - 1, tier - 1));
		return durabilityByTier.length == 0 ? 400 : durabilityByTier[i];
	}

	/** Magazine capacity for a given upgrade level; falls back to the base magazine when no entry exists. */
	public int capacity(int upgradeLevel) {
		// Upgrade level k reads magazineExt[k-1]. For example, with {40, 50}, level 2 gives 50,
		// while level 3 or level 0 gives the base magazine.
		if (upgradeLevel > 0 && magazineExt != null && magazineExt.length >= upgradeLevel) {
			return magazineExt[upgradeLevel - 1];
		}
		return magazine;
	}

	/** Whether a round can sit in the chamber (everything except open bolt). */
	public boolean usesChamber() {
		return action != Action.OPEN_BOLT;
	}

	public boolean allows(Identifier attachment) {
		return attachments.contains(attachment);
	}

	public boolean hasSlot(AttachmentSlot slot) {
		return slots.contains(slot);
	}

	public ModeAdjust adjust(FireMode mode) {
		// A mode without an entry gets all-zero adjustments rather than null.
		return modeAdjust.getOrDefault(mode, ModeAdjust.NONE);
	}

	/** Raw "compat" block value for a key. */
	public @Nullable JsonElement compat(String key) {
		// Re-reads the compat object from raw on every call; nothing is cached.
		var o = Json.obj(raw, "compat");
		return o == null ? null : o.get(key);
	}

	public enum Action {
		CLOSED_BOLT, OPEN_BOLT, MANUAL
	}

	public enum ReloadType {
		MAGAZINE, TUBE, CLIP, INVENTORY
	}

	public record Knowledge(String series, int level) {}

	public record Burst(int count, int rpm, float interval, boolean continuous) {}

	public record ModeAdjust(float damage, float rpm, float speed, float knockback, float armorPen,
			float headshot, float aimSpread, float spread) {
		public static final ModeAdjust NONE = new ModeAdjust(0, 0, 0, 0, 0, 0, 0, 0);
	}

	public record Projectile(int pellets, float speed, float gravity, float drag, float life, int pierce,
			float knockback, float armorPen, float headshot, float[][] falloff, float referenceDamage,
			int tracerInterval, boolean igniteEntity, boolean igniteBlock, float igniteTime,
			@Nullable Explosion explosion) {
		/** Step-wise damage falloff factor; each row's distance threshold is multiplied by the scale. */
		public float falloffFactor(double distance, float scale) {
			for (float[] row : falloff) {
				// Rows are scanned in order and the first row whose scaled threshold covers the
				// distance wins, so thresholds must ascend. Example: rows {20, 1} and {50, 0.7} at
				// scale 1 give 0.7 at distance 30.
				if (distance <= row[0] * scale) {
					return row[1];
				}
			}
			// A distance beyond every threshold keeps the last row's factor; in the example above,
			// distance 80 still gives 0.7.
			return falloff.length == 0 ? 1 : falloff[falloff.length - 1][1];
		}

		/** A missing tracer_interval is stored as -1 (no tracer). */
		public boolean hasTracer() {
			return tracerInterval >= 0;
		}
	}

	public record Explosion(float radius, boolean knockback, boolean breakBlocks, float fuse,
			float @Nullable [] damageByTier, float @Nullable [] blockByTier, float damage) {
		/** Per-tier direct/blast damage, falling back to the flat value. */
		public float damageFor(int tier) {
			// Without a per-tier array, the flat damage value (5 unless set) is passed as the
			// fallback.
			return Json.tier(damageByTier, tier, damage);
		}

		/** Per-tier block damage. */
		public float blockFor(int tier) {
			// The fallback is 0, so an explosion without block_by_tier supplies 0 as its block
			// damage value.
			return Json.tier(blockByTier, tier, 0);
		}
	}

	public record Phase(float feed, float total) {}

	public record ExtPhases(@Nullable Phase tactical, @Nullable Phase empty) {}

	public record Tube(float intro, float introEmpty, float introEmptyFeed, float loop, float loopFeed,
			float end, float loopAlt, float loopAltFeed, float introEmptySemi,
			float introEmptyFeedSemi) {}

	public record Clip(float load, float loadFeed, float roundLost) {}

	public record Bolt(float time, float feed) {}

	public record Reload(ReloadType type, boolean infinite, @Nullable Phase tactical,
			@Nullable Phase empty, List<ExtPhases> ext, @Nullable Tube tube, @Nullable Clip clip,
			@Nullable Phase emptySlideLock, boolean breakAction) {
		/**
		 * Reload timing for a given upgrade level and state. Upgrade level k uses {@code ext[k-1]}
		 * when it defines the requested state; otherwise the base phase is used, falling back to
		 * the other state's base phase when the requested one is missing.
		 */
		public @Nullable Phase phase(boolean empty, int upgradeLevel) {
			// Example: with one ext entry whose empty phase is null, phase(true, 1) skips it and
			// falls to the base empty phase. If that is also null, it returns the base tactical
			// phase.
			if (upgradeLevel > 0 && upgradeLevel <= ext.size()) {
				ExtPhases e = ext.get(upgradeLevel - 1);
				Phase p = empty ? e.empty() : e.tactical();
				if (p != null) {
					return p;
				}
			}
			Phase b = empty ? this.empty : this.tactical;
			// The result is null only when the requested ext entry and both base phases are all
			// missing.
			return b != null ? b : (empty ? tactical : this.empty);
		}
	}

	public record Times(float draw, float holster, float aim, float sprint) {}
	public record MoveSpeed(float base, float aim, float reload) {}
	public record Recoil(float[][] pitch, float[][] yaw, float prone) {}
	public record Spread(float stand, float move, float sneak, float prone, float aim) {}
	public record Melee(float reach, float cooldown, @Nullable MeleeData base) {}

	public record MeleeData(String style, float reach, float angle, float cooldown, float damage,
			float knockback, float windup) {
		static @Nullable MeleeData parse(@Nullable JsonObject o) {
			// Called only with the melee block's nested "default" object; a missing object gives a
			// null base.
			return o == null ? null : new MeleeData(Json.s(o, "style", "push"), Json.f(o, "reach", 1),
					Json.f(o, "angle", 40), Json.f(o, "cooldown", 0), Json.f(o, "damage", 1),
					Json.f(o, "knockback", 0.5f), Json.f(o, "windup", 0.1f));
		}
	}

	public record AttachmentOverride(float weight, float adsAdd, float spreadAdd, float recoilPitch,
			float recoilYaw) {}

	public record Heat(float max, float perShot, float cooling, float coolingDelayMs, float overheatTimeMs,
			float spreadMin, float spreadMax, float rpmMin, float rpmMax) {}

	public record TriggerDelay(String type, float increase, float decrease, float onFire, float max,
			float threshold) {}

	public record SoundRange(float fire, float silenced) {}

	public record View(float ironZoom, float modelFov) {}

	public record Shell(float[] velocity, float[] random, float[] accel, float[] spin, float life) {}

	/** Interval between shots for a rate of fire, in milliseconds (floor RPM 1 to avoid ÷0). */
	public static float intervalMs(float rpm) {
		// Example: 600 rpm gives 100 ms between shots. Any rpm of 1 or below, including 0 or a
		// negative value, gives 60000 ms.
		return 60_000f / Math.max(1f, rpm);
	}
}
