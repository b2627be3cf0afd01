package de.ixvenia.b7arsenal.core.progression;

import java.util.Locale;

/**
 * Gun family -> gun skill.
 */
public enum SkillFamily {

    PRECISION(SkillRanks.MEASURED_SHOT),

    COMPACT(SkillRanks.COMPACT_FIRE),

    SHOTGUN(SkillRanks.CLOSE_FORCE),

    SUSTAINED(SkillRanks.SUSTAINED_FIRE),

    LAUNCHER(SkillRanks.BLAST_HANDLING);

    private final String skill;

    SkillFamily(String skill) {
        this.skill = skill;
    }

    /**
     * The skill id.
     */
    public String skill() {
        return skill;
    }

    /**
     * The lang key for this family.
     */
    public String translationKey() {
        return "b7_arsenal.skill_family." + name();
    }

    /**
     * Parses a family name, ignoring case and anything from a '(' onward.
     * Null or unknown names fall back to COMPACT.
     */
    public static SkillFamily byName(String name) {
        if (name == null) return COMPACT;
        // Locale.ROOT keeps uppercasing independent of the default locale.
        String key = name.toUpperCase(Locale.ROOT);
        int hint = key.indexOf('(');
        // hint > 0, so a name that starts with '(' is kept whole and falls back to COMPACT. For
        // example, "shotgun(pump)" becomes SHOTGUN.
        if (hint > 0) key = key.substring(0, hint);
        for (SkillFamily f : values()) {
            if (f.name().equals(key)) return f;
        }
        return COMPACT;
    }
}
