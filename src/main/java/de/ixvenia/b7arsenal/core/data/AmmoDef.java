/*
 * Turns one ammo definition's JSON object into fixed fields, filling each missing key with a
 * default and keeping the source object in raw.
 */
package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;

/** A loaded {@code data/<ns>/arsenal/ammo/<name>.json} definition: a magazine round type. */
public final class AmmoDef {

    public final Identifier id;
    /** Maximum stack size, clamped to 1..99. */
    public final int stack;
    public final int sort;
    public final String group;
    public final int tracerColor;
    public final JsonObject raw;

    public AmmoDef(Identifier id, JsonObject json) {
        this.id = id;
        this.raw = json;
        // An absent stack falls back to 64; a value of 0 becomes 1 and 200 becomes 99.
        this.stack = Math.max(1, Math.min(99, Json.i(json, "stack", 64)));
        this.sort = Json.i(json, "sort", 0);
        this.group = Json.s(json, "group", "misc");
        this.tracerColor = GunDef.parseColor(Json.s(json, "tracer_color", "#FFCC88"));
    }
}
