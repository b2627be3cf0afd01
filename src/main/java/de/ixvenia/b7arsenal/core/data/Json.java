/*
 * Static readers that pull typed values out of Gson objects when parsing JSON specifications by
 * hand. Every reader accepts a null object, so calls can be chained through obj without null
 * checks. A missing parent, a missing key or a wrongly typed scalar yields the default or null
 * instead of an exception. The array readers build float, int and string arrays and a float
 * matrix, where a JSON null in a float slot means no limit. tier then picks one value from such an
 * array.
 */
package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Хелперы для ручного разбора JSON-спецификаций. */
final class Json {
    private Json() {}

    /**
     * Returns null both when the key is absent and when its value is not an object, so callers
     * cannot tell the two cases apart.
     */
    static @Nullable JsonObject obj(@Nullable JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        var el = o.get(key);
        return el != null && el.isJsonObject() ? el.getAsJsonObject() : null;
    }

    static @Nullable JsonArray arr(@Nullable JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        var el = o.get(key);
        return el != null && el.isJsonArray() ? el.getAsJsonArray() : null;
    }

    /**
     * Only a numeric primitive counts; a string such as "1.5" or a boolean returns def.
     */
    static float f(@Nullable JsonObject o, String key, float def) {
        if (o == null) {
            return def;
        }
        var el = o.get(key);
        return el != null && el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber()
                ? el.getAsFloat()
                : def;
    }

    static int i(@Nullable JsonObject o, String key, int def) {
        if (o == null) {
            return def;
        }
        var el = o.get(key);
        return el != null && el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber()
                ? el.getAsInt()
                : def;
    }

    static boolean b(@Nullable JsonObject o, String key, boolean def) {
        if (o == null) {
            return def;
        }
        var el = o.get(key);
        return el != null && el.isJsonPrimitive() && el.getAsJsonPrimitive().isBoolean()
                ? el.getAsBoolean()
                : def;
    }

    /**
     * Any primitive is accepted and converted to text by Gson, so a number or boolean comes back
     * as a string; arrays, objects and JSON null give def.
     */
    static @Nullable String s(@Nullable JsonObject o, String key, @Nullable String def) {
        if (o == null) {
            return def;
        }
        var el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsString() : def;
    }

    /**
     * Null when the key is missing or non-primitive, and also when the string does not parse as an
     * identifier.
     */
    static @Nullable Identifier id(@Nullable JsonObject o, String key) {
        var value = s(o, key, null);
        return value == null ? null : Identifier.tryParse(value);
    }

    static float @Nullable [] floats(@Nullable JsonObject o, String key) {
        var array = arr(o, key);
        if (array == null) {
            return null;
        }
        // Unlike f, elements are not type-checked: each non-null element goes straight through
        // getAsFloat.
        var out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            // JSON-null читается как отсутствие предела (+∞).
            out[i] = array.get(i).isJsonNull() ? Float.POSITIVE_INFINITY : array.get(i).getAsFloat();
        }
        return out;
    }

    static int @Nullable [] ints(@Nullable JsonObject o, String key) {
        var array = arr(o, key);
        if (array == null) {
            return null;
        }
        var out = new int[array.size()];
        // Elements are read with getAsInt without a type check, and JSON null is not mapped to a
        // value as it is in floats.
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsInt();
        }
        return out;
    }

    /**
     * Never returns null: a missing or non-array key gives an empty mutable list.
     */
    static List<String> strings(@Nullable JsonObject o, String key) {
        var array = arr(o, key);
        var out = new ArrayList<String>();
        if (array != null) {
            for (var el : array) {
                out.add(el.getAsString());
            }
        }
        return out;
    }

    /** Матрица чисел: по строке на каждый элемент массива. */
    static float[][] rows(@Nullable JsonObject o, String key) {
        var array = arr(o, key);
        if (array == null) {
            return new float[0][];
        }
        var out = new float[array.size()][];
        for (int i = 0; i < out.length; i++) {
            // Each element must itself be an array; rows may differ in length.
            var row = array.get(i).getAsJsonArray();
            out[i] = new float[row.size()];
            for (int j = 0; j < row.size(); j++) {
                // JSON-null читается как отсутствие предела (+∞).
                out[i][j] = row.get(j).isJsonNull() ? Float.POSITIVE_INFINITY : row.get(j).getAsFloat();
            }
        }
        return out;
    }

    /** Значение на тире `tier` (с 1), индекс зажат в границы массива; null или пустой массив — `fallback`. */
    static float tier(float @Nullable [] row, int tier, float fallback) {
        if (row == null || row.length == 0) {
            return fallback;
        }
        // Clamps the 1-based tier into the array: for a three-element row, tier 5 reads index 2
        // and tier 0 reads index 0.
        int idx = Math.max(0, Math.min(row.length - 1, tier - 1));
        return row[idx];
    }
}
