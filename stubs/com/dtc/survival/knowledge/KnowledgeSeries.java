// Stand-in for DTC Survival's com.dtc.survival.knowledge.KnowledgeSeries (plain, only what b7_arsenal reaches).
package com.dtc.survival.knowledge;

import java.util.Optional;

/** A knowledge series named by a plain id such as {@code feuerlinie}. */
public record KnowledgeSeries(String id) {

    public static Optional<KnowledgeSeries> byId(String id) {
        return id.matches("[a-z0-9_]+") ? Optional.of(new KnowledgeSeries(id)) : Optional.empty();
    }

    public String translationKey() {
        return "knowledge.b7_survival." + id;
    }
}
