/*
 * Picks a creature's blood kind by testing its entity type against one tag per kind, and gives
 * each kind a colour and a liquid-or-dust style. of walks the enum in declaration order and takes
 * the first tag that matches, else RED. color reads that kind's config entry, with a built-in
 * default.
 */
package de.ixvenia.dtcblood.server;

import de.ixvenia.dtcblood.config.BloodServerConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The blood of a creature, chosen by the entity type tags b7_blood:blood/&lt;name&gt;. Creatures
 * without a colour tag bleed red; those in blood/none do not bleed at all. Colours come from the
 * synced server config, so both sides see the same ones.
 */
public final class BloodTypes {

    private BloodTypes() {}

    /**
     * The order here is the lookup order of of. NONE has no setting, so its colour is always 0.
     * RED has no tag, so it is reached only as the fallback.
     */
    public enum Type {
        NONE(null, "none", 0, 0),
        RED(BloodServerConfig.COLOR_RED, null, 0xFF8A0303, 0),
        DARK(BloodServerConfig.COLOR_DARK, "dark", 0xFF5E0B0B, 0),
        GREEN(BloodServerConfig.COLOR_GREEN, "green", 0xFF4E8A1E, 0),
        PURPLE(BloodServerConfig.COLOR_PURPLE, "purple", 0xFF5B1A7A, 0),
        BLUE(BloodServerConfig.COLOR_BLUE, "blue", 0xFF1F3F8F, 0),
        CYAN(BloodServerConfig.COLOR_CYAN, "cyan", 0xFF1B8C8C, 0),
        /** Dry dust instead of liquid: sprays less, never pools or drips. */
        BONE(BloodServerConfig.COLOR_BONE, "bone_dust", 0xFFD9D2BC, 1);

        private final ModConfigSpec.ConfigValue<String> setting;
        private final TagKey<EntityType<?>> tag;
        /**
         * The default colour: returned as is when setting is null, and passed to
         * BloodServerConfig.color otherwise.
         */
        private final int fallback;
        private final int style;

        Type(ModConfigSpec.ConfigValue<String> setting, String tag, int fallback, int style) {
            this.setting = setting;
            // Only RED passes null. BONE, for example, gets the key b7_blood:blood/bone_dust.
            this.tag = tag == null ? null
                    : TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("b7_blood", "blood/" + tag));
            this.fallback = fallback;
            this.style = style;
        }

        /** Packed ARGB from the config, or the built-in colour while it is not loaded or invalid. */
        public int color() {
            return setting == null ? fallback : BloodServerConfig.color(setting, fallback);
        }

        /** 0 liquid, 1 dry dust. */
        public int style() {
            return style;
        }
    }

    /** The first tag in declaration order wins, so blood/none beats every colour. */
    public static Type of(LivingEntity entity) {
        final EntityType<?> type = entity.getType();
        for (Type candidate : Type.values()) {
            // An entity tagged both green and purple gets GREEN, because GREEN is declared first.
            if (candidate.tag != null && type.is(candidate.tag)) return candidate;
        }
        return Type.RED;
    }
}
