package de.ixvenia.b7arsenal.core.data;

import com.google.gson.JsonObject;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Модификатор числового значения.
 *
 * Формула:
 *   value = (base + Σadd) * Πmul
 *   затем для каждого модификатора с правилом:
 *     set задан  → value = set
 *     if_gt задан → value > if_gt ? value * then_mul + then_add
 *                                 : value * else_mul + else_add
 */
public record Modifier(
        float add,
        float mul,
        float set,
        float ifGt,
        float thenAdd,
        float thenMul,
        float elseAdd,
        float elseMul) {

    /** Модификатор, не меняющий значение. */
    public static final Modifier IDENTITY =
            new Modifier(0f, 1f, Float.NaN, Float.NaN, 0f, 1f, 0f, 1f);

    /** Разбор из JSON-объекта; null даёт IDENTITY. */
    public static Modifier parse(@Nullable JsonObject o) {
        if (o == null) {
            return IDENTITY;
        }
        return new Modifier(
                Json.f(o, "add", 0f),
                Json.f(o, "mul", 1f),
                Json.f(o, "set", Float.NaN),
                Json.f(o, "if_gt", Float.NaN),
                Json.f(o, "then_add", 0f),
                Json.f(o, "then_mul", 1f),
                Json.f(o, "else_add", 0f),
                Json.f(o, "else_mul", 1f));
    }

    /**
     * NaN marks "not given", so a rule exists when either set or if_gt came from JSON.
     */
    public boolean hasRule() {
        return !Float.isNaN(set) || !Float.isNaN(ifGt);
    }

    /** Применить правило set/if_gt к уже собранному `value`. */
    public float applyRule(float value) {
        // set takes precedence: when both set and if_gt are given, if_gt is ignored.
        if (!Float.isNaN(set)) {
            return set;
        }
        if (!Float.isNaN(ifGt)) {
            return value > ifGt ? value * thenMul + thenAdd : value * elseMul + elseAdd;
        }
        return value;
    }

    /**
     * Применить список модификаторов к базовому значению:
     * сначала сумма add и произведение mul, потом по порядку правила set/if_gt.
     */
    public static float apply(float base, List<Modifier> mods) {
        // An empty list returns base unchanged.
        if (mods.isEmpty()) {
            return base;
        }
        // Sums and products commute, so list order does not matter here. Example: base 10 with
        // (add 2, mul 1.5) and (add 3, mul 2) gives (10 + 5) * 3 = 45.
        float addSum = 0f;
        float mulProd = 1f;
        for (var modifier : mods) {
            addSum += modifier.add;
            mulProd *= modifier.mul;
        }
        float value = (base + addSum) * mulProd;
        // Rules run in list order on the running value, so a later set overrides every earlier
        // rule.
        for (var modifier : mods) {
            if (modifier.hasRule()) {
                value = modifier.applyRule(value);
            }
        }
        return value;
    }
}
