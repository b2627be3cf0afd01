// Stand-in for DTC Survival's com.dtc.survival.knowledge.KnowledgeTier (plain, only what b7_arsenal reaches).
package com.dtc.survival.knowledge;

/** Tiers 1..6 and the knowledge points each needs. */
public enum KnowledgeTier {
    ONE(0), TWO(10), THREE(25), FOUR(50), FIVE(75), SIX(100);

    private final int minimumPoints;

    KnowledgeTier(int minimumPoints) {
        this.minimumPoints = minimumPoints;
    }

    public static KnowledgeTier fromNumber(int number) {
        if (number < 1 || number > 6) throw new IllegalArgumentException("tier " + number);
        return values()[number - 1];
    }

    public int minimumPoints() {
        return minimumPoints;
    }
}
