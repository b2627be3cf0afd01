// Stand-in for DTC Survival's com.dtc.survival.combat.CombatRecoveryRules (plain, only what b7_arsenal reaches).
package com.dtc.survival.combat;

import de.ixvenia.dtccore.api.CharacterProgressionApi;
import de.ixvenia.dtccore.api.skill.CharacterSkillRanks;

/** What combat recovery looks at: the attacker's ranks and progression ledger. */
public final class CombatRecoveryRules {

    private CombatRecoveryRules() {}

    public record Observation(CharacterSkillRanks.Snapshot ranks, CharacterProgressionApi.Snapshot ledger) {}
}
