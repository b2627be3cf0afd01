/*
 * Declares the synced server config: bleeding switches and thresholds under bleeding, and one
 * colour string per blood tag under colors. Colour defaults are ColorUtil.format of an ARGB int,
 * and ColorUtil.isValid validates each entry when the file is read. color() turns an entry into an
 * int and returns the caller's fallback whenever the config is not loaded or reading or parsing
 * fails.
 */
package de.ixvenia.dtcblood.config;

import net.neoforged.neoforge.common.ModConfigSpec;
import de.ixvenia.dtcblood.core.ColorUtil;

/** Server-side tuning: who bleeds and per-creature blood colours. */
public final class BloodServerConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue PLAYERS;
    public static final ModConfigSpec.BooleanValue MOBS;
    public static final ModConfigSpec.BooleanValue PVP;
    public static final ModConfigSpec.BooleanValue DEATH_POOLS;
    public static final ModConfigSpec.DoubleValue MIN_DAMAGE;
    public static final ModConfigSpec.IntValue THROTTLE_TICKS;
    public static final ModConfigSpec.DoubleValue AMOUNT_MULTIPLIER;

    public static final ModConfigSpec.ConfigValue<String> COLOR_RED;
    public static final ModConfigSpec.ConfigValue<String> COLOR_DARK;
    public static final ModConfigSpec.ConfigValue<String> COLOR_GREEN;
    public static final ModConfigSpec.ConfigValue<String> COLOR_PURPLE;
    public static final ModConfigSpec.ConfigValue<String> COLOR_BLUE;
    public static final ModConfigSpec.ConfigValue<String> COLOR_CYAN;
    public static final ModConfigSpec.ConfigValue<String> COLOR_BONE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Registered as SYNCED in DtcBlood, so the server's values are sent to connected clients.
        b.comment("Who bleeds and how much (server side; one particle packet per hit).").push("bleeding");
        PLAYERS = b.comment("Players bleed when hurt.").define("bleedPlayers", true);
        MOBS = b.comment("Mobs and animals bleed when hurt.").define("bleedMobs", true);
        PVP = b.comment("Players hurt by other players bleed (needs bleedPlayers).").define("bleedPvp", true);
        DEATH_POOLS = b.comment("A pool of blood grows under bodies on death.").define("deathPools", true);
        MIN_DAMAGE = b.comment("Hits dealing less damage than this do not bleed.")
                .defineInRange("minDamage", 0.5, 0.0, 100.0);
        THROTTLE_TICKS = b.comment(
                        "Minimum ticks between two sprays of the same entity (damage over time).",
                        "Heavy hits (>= 30 % of max health or >= 8 damage) always bleed.")
                .defineInRange("throttleTicks", 6, 0, 200);
        AMOUNT_MULTIPLIER = b.comment(
                        "Scales the blood amount of every hit (the client intensity scales on top).")
                .defineInRange("amountMultiplier", 1.0, 0.0, 4.0);
        b.pop();

        b.comment("Blood colours per entity type tag b7_blood:blood/<name>. Format \"#RRGGBB\" or \"#AARRGGBB\".")
                .push("colors");
        COLOR_RED = b.comment("Default (all creatures without a colour tag).")
                .define("colorRed", ColorUtil.format(0xFF8A0303), ColorUtil::isValid);
        COLOR_DARK = b.comment("Tag blood/dark: zombies and other undead flesh.")
                .define("colorDark", ColorUtil.format(0xFF5E0B0B), ColorUtil::isValid);
        COLOR_GREEN = b.comment("Tag blood/green: creepers, slimes, arthropods.")
                .define("colorGreen", ColorUtil.format(0xFF4E8A1E), ColorUtil::isValid);
        COLOR_PURPLE = b.comment("Tag blood/purple: endermen, endermites, shulkers.")
                .define("colorPurple", ColorUtil.format(0xFF5B1A7A), ColorUtil::isValid);
        COLOR_BLUE = b.comment("Tag blood/blue: squids, nautili.")
                .define("colorBlue", ColorUtil.format(0xFF1F3F8F), ColorUtil::isValid);
        COLOR_CYAN = b.comment("Tag blood/cyan: glow squids, the warden.")
                .define("colorCyan", ColorUtil.format(0xFF1B8C8C), ColorUtil::isValid);
        COLOR_BONE = b.comment("Tag blood/bone_dust: skeletons (dry dust instead of liquid).")
                .define("colorBone", ColorUtil.format(0xFFD9D2BC), ColorUtil::isValid);
        b.pop();

        SPEC = b.build();
    }

    private BloodServerConfig() {
    }

    /** True once the config has been loaded. */
    public static boolean ready() {
        return SPEC != null && SPEC.isLoaded();
    }

    /**
     * Returns fallback before the config is loaded, and also passes the same fallback on to
     * ColorUtil.parse.
     */
    public static int color(ModConfigSpec.ConfigValue<String> value, int fallback) {
        if (!ready()) {
            return fallback;
        }
        // Catching RuntimeException from get or parse keeps a bad colour from reaching the caller,
        // which always receives an int.
        try {
            return ColorUtil.parse(value.get(), fallback);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}
