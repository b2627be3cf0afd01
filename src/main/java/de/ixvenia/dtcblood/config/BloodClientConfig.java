/*
 * Declares the client config spec and a handle for every value. A static initializer builds them
 * in three sections, general, splats and effects, and assigns SPEC last. Ranged values carry a
 * minimum, maximum and default, booleans a default, and the comment strings are written as
 * documentation into the generated TOML. The handles become readable once DtcBloodClient has
 * registered the spec and the client file is loaded.
 */
package de.ixvenia.dtcblood.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side tuning: amount, lifetimes, effect toggles and performance. */
public final class BloodClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue INTENSITY;
    public static final ModConfigSpec.IntValue MAX_DROPLETS;
    public static final ModConfigSpec.IntValue MAX_SPLATS;
    public static final ModConfigSpec.IntValue MAX_MISTS;
    public static final ModConfigSpec.IntValue SPLAT_DISTANCE;
    public static final ModConfigSpec.IntValue LOD_NEAR;
    public static final ModConfigSpec.IntValue LOD_FAR;
    public static final ModConfigSpec.IntValue SPLAT_LIFETIME;
    public static final ModConfigSpec.IntValue DRYING_TIME;
    public static final ModConfigSpec.BooleanValue RAIN_WASHING;
    public static final ModConfigSpec.DoubleValue RAIN_WASH_SPEED;
    public static final ModConfigSpec.BooleanValue WALL_DRIPS;
    public static final ModConfigSpec.BooleanValue CEILING_DRIPS;
    public static final ModConfigSpec.BooleanValue MIST;
    public static final ModConfigSpec.BooleanValue WATER_CLOUDS;
    public static final ModConfigSpec.BooleanValue SPLASHES;
    public static final ModConfigSpec.BooleanValue WOUND_DRIPS;
    public static final ModConfigSpec.DoubleValue WOUND_DRIP_HEALTH;
    public static final ModConfigSpec.DoubleValue WOUND_DRIP_RATE;
    public static final ModConfigSpec.BooleanValue FOOTPRINTS;

    static {
        // Each push opens a TOML table that the matching pop must close before the next section
        // starts; otherwise later keys would nest inside the previous table.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Amount of blood and performance limits. The vanilla particle setting (All/Decreased/Minimal)",
                "is always respected on top of these values.").push("general");
        INTENSITY = b.comment("Blood intensity: 0 = off, 1 = normal, 2 = double droplets.")
                .defineInRange("intensity", 1.0, 0.0, 2.0);
        MAX_DROPLETS = b.comment("Maximum flying droplets at once; the oldest are recycled first.")
                .defineInRange("maxDroplets", 400, 0, 4000);
        MAX_SPLATS = b.comment("Maximum splats, pools and drip trails at once; the oldest are recycled first.")
                .defineInRange("maxSplats", 600, 0, 8000);
        MAX_MISTS = b.comment("Maximum mist puffs and water clouds at once; 0 disables both.")
                .defineInRange("maxMists", 128, 0, 1024);
        SPLAT_DISTANCE = b.comment("No splats are created or drawn farther than this from the camera (blocks).")
                .defineInRange("splatDistance", 48, 8, 128);
        // lodNear and lodFar have independent ranges, so the spec itself does not require lodNear
        // to be below lodFar.
        LOD_NEAR = b.comment("Full droplet count up to this camera distance (blocks).")
                .defineInRange("lodNear", 12, 0, 64);
        LOD_FAR = b.comment("From lodNear to this distance the droplet count falls to 35 %.")
                .defineInRange("lodFar", 40, 1, 128);
        b.pop();

        b.comment("Splats on floors, walls and ceilings.").push("splats");
        SPLAT_LIFETIME = b.comment("Seconds a splat stays before it has faded out completely.")
                .defineInRange("splatLifetime", 180, 5, 3600);
        DRYING_TIME = b.comment("Seconds until fresh red blood has dried to dark brown.")
                .defineInRange("dryingTime", 60, 1, 3600);
        RAIN_WASHING = b.comment("Rain washes away splats that are open to the sky.")
                .define("rainWashing", true);
        // Going by the stated scale, 0 adds no extra ageing and the maximum 50 makes rain age a
        // splat 51 times faster.
        RAIN_WASH_SPEED = b.comment("Extra ageing per tick while it rains on a splat (4 = five times faster).")
                .defineInRange("rainWashSpeed", 4.0, 0.0, 50.0);
        WALL_DRIPS = b.comment("Bigger splats on walls run down as a drip trail.")
                .define("wallDrips", true);
        CEILING_DRIPS = b.comment("Splats on ceilings occasionally drip.")
                .define("ceilingDrips", true);
        b.pop();

        b.comment("Additional effects.").push("effects");
        MIST = b.comment("Fine blood mist at the wound.").define("mist", true);
        WATER_CLOUDS = b.comment("Blood entering water becomes a dissolving cloud.").define("waterClouds", true);
        SPLASHES = b.comment("Big, fast droplets splash a few tiny droplets on impact.").define("splashes", true);
        WOUND_DRIPS = b.comment("Badly wounded creatures drip now and then.").define("woundDrips", true);
        // The lower bound 0.05 keeps the threshold positive, and BloodClient divides by the
        // threshold when it computes the drip chance.
        WOUND_DRIP_HEALTH = b.comment("Creatures drip below this share of their max health.")
                .defineInRange("woundDripHealth", 0.5, 0.05, 1.0);
        WOUND_DRIP_RATE = b.comment("Drip frequency multiplier (0 = never).")
                .defineInRange("woundDripRate", 1.0, 0.0, 5.0);
        FOOTPRINTS = b.comment(
                        "Players and zombies leave bloody footprints after stepping into a fresh pool.")
                .define("footprints", true);
        b.pop();

        // build() must come after every define; the final SPEC holds only the values defined
        // before it.
        SPEC = b.build();
    }

    private BloodClientConfig() {
    }
}
