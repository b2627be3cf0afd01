package de.ixvenia.b7arsenal.compat.dtc;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.server.hook.BlockDamageHooks;
import de.ixvenia.b7arsenal.server.hook.CombatHooks;
import de.ixvenia.b7arsenal.server.hook.RepairKits;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Entry point: registers the DTC bridges for whichever DTC mods are present.
 */
public final class DtcCompat {

    /**
     * Set only when DTC Survival is present; while it is null, previewGunQuality returns 0.
     */
    private static @Nullable DtcKnowledgeProvider knowledge;

    private DtcCompat() {}

    /**
     * Crafting uses the same figure the preview shows.
     */
    public static int craftedGunQuality(ServerPlayer player, @Nullable GunDef taught) {
        return previewGunQuality(player, taught);
    }

    /** Quality a crafted gun would get from the player's knowledge; 0 when the bridge doesn't apply. */
    public static int previewGunQuality(Player player, @Nullable GunDef taught) {
        DtcKnowledgeProvider k = knowledge;
        if (k == null || taught == null || taught.knowledge == null) return 0;
        if (!DtcReflect.enabled() || !B7Config.on(B7Config.SERVER.qualityEnabled, true)) return 0;
        // The provider can still return -1 (lookup failure or too little knowledge), so callers
        // see 0, -1 or a quality of 1 to 6.
        return k.craftedQuality(player, taught.knowledge);
    }

    /**
     * Each call registers fresh bridge instances with the hook registries.
     */
    public static void init(boolean hasCore, boolean hasSurvival) {
        if (hasCore) {
            // Skill ranks and block-HP damage come from DTC Core.
            SkillRanks.register(new DtcSkillProvider());
            BlockDamageHooks.register(new DtcBlockDamage());
        }
        if (hasSurvival) {
            // Knowledge gates, combat hooks and the repair kit come from DTC Survival.
            DtcKnowledgeProvider provider = new DtcKnowledgeProvider();
            knowledge = provider;
            Knowledge.register(provider);
            CombatHooks.register(new DtcCombat());
            RepairKits.register(Identifier.fromNamespaceAndPath("b7_survival", "firearm_repair_kit"));
        }
        B7.LOG.info("[B7 Arsenal] DTC compat active (core={}, survival={})", hasCore, hasSurvival);
    }
}
