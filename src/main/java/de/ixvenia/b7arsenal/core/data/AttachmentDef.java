package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A loaded {@code data/<ns>/arsenal/attachment/<name>.json} definition: a scope, muzzle device or
 *  ammo kit. A suppressor has {@code silence.silenced_sound: true}. */
public final class AttachmentDef {

    // Mod keys.
    public static final String ADS = "ads", SPREAD = "spread", AIM_SPREAD = "aim_spread",
            SNEAK_SPREAD = "sneak_spread", PRONE_SPREAD = "prone_spread", RECOIL_PITCH = "recoil_pitch",
            RECOIL_YAW = "recoil_yaw", RANGE = "range", DAMAGE = "damage", ARMOR_PEN = "armor_pen",
            PIERCE = "pierce", HEADSHOT = "headshot", SPEED = "speed", RPM = "rpm";

    public final Identifier id;
    public final AttachmentSlot slot;
    public final int sort;
    public final float weight;
    public final boolean ammoKit;
    public final Map<String, Modifier> mods;
    /** Nullable: {@code null} = not a zoom scope. */
    public final float @Nullable [] zoom;
    public final boolean scope;
    public final boolean sight;
    public final float modelFov;
    /** Nullable view levels and their matching FOVs. */
    public final int @Nullable [] views;
    public final float @Nullable [] viewsFov;
    public final int magLevel;
    /** Nullable: {@code null} = no {@code silence} entry. */
    public final @Nullable Silence silence;
    /** Nullable: {@code null} = no {@code melee}. */
    public final GunDef.@Nullable MeleeData melee;
    public final boolean explode;
    public final boolean igniteEntity;
    public final JsonObject raw;

    public AttachmentDef(Identifier id, JsonObject json) {
        this.id = id;
        this.raw = json;
        AttachmentSlot sl = AttachmentSlot.byName(Json.s(json, "type", "scope"));
        // An unknown or misspelled type falls back to SCOPE instead of rejecting the definition.
        this.slot = sl != null ? sl : AttachmentSlot.SCOPE;
        this.sort = Json.i(json, "sort", 0);
        this.weight = Json.f(json, "weight", 0f);
        // Only the exact kind "ammo_kit" sets this; a missing kind reads as "" and gives false.
        this.ammoKit = "ammo_kit".equals(Json.s(json, "kind", ""));

        Map<String, Modifier> m = new HashMap<>();
        JsonObject mods = Json.obj(json, "mods");
        if (mods != null) {
            for (Map.Entry<String, JsonElement> e : mods.entrySet()) {
                // Entries under mods whose value is not an object are skipped without a log line.
                if (e.getValue().isJsonObject()) m.put(e.getKey(), Modifier.parse(e.getValue().getAsJsonObject()));
            }
        }
        this.mods = Collections.unmodifiableMap(m);

        this.zoom = Json.floats(json, "zoom");
        this.scope = Json.b(json, "scope", false);
        this.sight = Json.b(json, "sight", false);
        // NaN marks an absent model_fov, so test it with Float.isNaN; NaN never equals itself.
        this.modelFov = Json.f(json, "model_fov", Float.NaN);
        this.views = Json.ints(json, "views");
        this.viewsFov = Json.floats(json, "views_fov");
        this.magLevel = Json.i(json, "mag_level", 0);
        JsonObject silence = Json.obj(json, "silence");
        this.silence = silence == null ? null
                : new Silence(Json.f(silence, "range_add", 0f), Json.b(silence, "silenced_sound", true));
        this.melee = GunDef.MeleeData.parse(Json.obj(json, "melee"));
        this.explode = Json.b(json, "explode", false);
        this.igniteEntity = Json.b(json, "ignite_entity", false);
    }

    /** The mod on {@code key}, or {@code null} if this attachment has no entry for it. */
    public @Nullable Modifier mod(String key) {
        return mods.get(key);
    }

    /** True if this is a muzzle device that silences the shot. */
    public boolean isSuppressor() {
        return silence != null && silence.silencedSound();
    }

    /**
     * Zero both when zoom is absent and when it is an empty array.
     */
    public int zoomLevels() {
        return zoom == null ? 0 : zoom.length;
    }

    /** Zoom multiplier for {@code level}, clamped; without zoom levels reports {@code 1}. */
    public float zoom(int level) {
        if (zoom == null || zoom.length == 0) return 1f;
        // Levels outside the array clamp to its ends: with three levels, -1 reads index 0 and 5
        // reads index 2.
        return zoom[Math.max(0, Math.min(zoom.length - 1, level))];
    }

    /** Silence data: added range and whether the shot sound is silenced. */
    public record Silence(float rangeAdd, boolean silencedSound) {}
}
