// Stand-in for DTC Core's de.ixvenia.dtccore.api.skill.CharacterSkillRanks (plain, only what b7_arsenal reaches).
package de.ixvenia.dtccore.api.skill;

import java.util.Map;
import java.util.Optional;

/** Skill roles and a player's ranks in them. */
public final class CharacterSkillRanks {

    private CharacterSkillRanks() {}

    /** A role named by a namespaced id such as {@code b7_skills:measured_shot}. */
    public record Role(String id) {
        public static Optional<Role> fromId(String id) {
            return id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ? Optional.of(new Role(id)) : Optional.empty();
        }
    }

    /** A frozen copy of one player's ranks. */
    public record Snapshot(Map<Role, Integer> ranks) {
        public int rank(Role role) {
            return ranks.getOrDefault(role, 0);
        }
    }
}
