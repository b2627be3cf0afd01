/*
 * Builds two NeoForge config specs once, in the static initializer, and exposes their value
 * handles through SERVER and CLIENT. The server spec holds combat, world and progression rules and
 * is registered as SYNCED, so connected clients receive the server's values. The client spec holds
 * input, HUD, visual and audio preferences that each player keeps locally. Callers read values
 * through on and num, which catch the IllegalStateException thrown before a file is loaded and
 * return the caller's fallback instead. The register method must run with the mod container for
 * the files to be created and loaded.
 */
package de.ixvenia.b7arsenal.core.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Two config files: synced <b>server</b> rules (combat, world, progression)
 * and personal <b>client</b> comfort (input, HUD, visuals, audio). Reads
 * fall back to the given default when accessed before the spec is loaded.
 */
public final class B7Config {
    public static final Server SERVER;
    public static final Client CLIENT;
    private static final ModConfigSpec SERVER_SPEC;
    private static final ModConfigSpec CLIENT_SPEC;

    static {
        Pair<Server, ModConfigSpec> server = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = server.getLeft();
        SERVER_SPEC = server.getRight();

        Pair<Client, ModConfigSpec> client = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    private B7Config() {}

    /** Safe read: returns the fallback while the config is not loaded yet. */
    public static boolean on(ModConfigSpec.BooleanValue v, boolean fallback) {
        // Reading a ModConfigSpec value before its config is loaded throws IllegalStateException,
        // and catching it lets code that runs early use the fallback. Only that exception is
        // caught, so any other failure still propagates.
        try { return v.get(); } catch (IllegalStateException e) { return fallback; }
    }

    /**
     * This is the same guarded read for doubles. A loaded value stays within its defineInRange
     * bounds, for example 0.0 to 10.0 for damageMultiplier, but the fallback is returned as given.
     */
    public static double num(ModConfigSpec.DoubleValue v, double fallback) {
        try { return v.get(); } catch (IllegalStateException e) { return fallback; }
    }

    /**
     * This is the integer counterpart. For example, maxBulletsPerLevel reads 4096 by default and
     * is bounded to 64 to 65536 once loaded.
     */
    public static int num(ModConfigSpec.IntValue v, int fallback) {
        try { return v.get(); } catch (IllegalStateException e) { return fallback; }
    }

    /**
     * Each field is a value handle, not a value, so a read returns whatever the loaded file
     * currently holds.
     */
    public static final class Server {
        public final ModConfigSpec.DoubleValue damageMultiplier;
        public final ModConfigSpec.DoubleValue headshotScale;
        public final ModConfigSpec.BooleanValue bulletsIgnoreIframes;
        public final ModConfigSpec.BooleanValue friendlyFire;

        public final ModConfigSpec.BooleanValue explosionsBreakBlocks;
        public final ModConfigSpec.BooleanValue explosionsCauseFire;
        public final ModConfigSpec.BooleanValue bulletsBreakGlass;
        public final ModConfigSpec.BooleanValue bulletsIgniteBlocks;

        public final ModConfigSpec.BooleanValue durabilityEnabled;
        public final ModConfigSpec.BooleanValue qualityEnabled;
        public final ModConfigSpec.BooleanValue skillsEnabled;
        public final ModConfigSpec.BooleanValue requireManuals;
        public final ModConfigSpec.BooleanValue manualsWithProviders;
        public final ModConfigSpec.DoubleValue weightSpeedPerKg;
        public final ModConfigSpec.BooleanValue allowProne;
        public final ModConfigSpec.BooleanValue consumeAmmo;

        public final ModConfigSpec.DoubleValue fireRateTolerance;
        public final ModConfigSpec.IntValue maxBulletsPerLevel;
        public final ModConfigSpec.DoubleValue soundDistanceScale;
        public final ModConfigSpec.BooleanValue dtcCompat;

        /**
         * Each push opens a TOML table and the matching pop closes it, so a define between them
         * becomes a key such as combat.damageMultiplier. Without the pop, the following sections
         * would nest inside the previous one.
         */
        Server(ModConfigSpec.Builder b) {
            b.push("combat");
            damageMultiplier = b.comment("Global multiplier for all bullet damage.")
                    .defineInRange("damageMultiplier", 1.0, 0.0, 10.0);
            headshotScale = b.comment("Scales the headshot multiplier of every gun (1 = as defined).")
                    .defineInRange("headshotScale", 1.0, 0.0, 5.0);
            bulletsIgnoreIframes = b.comment("Bullets ignore hurt cooldown so fast guns hit every round.")
                    .define("bulletsIgnoreIframes", true);
            friendlyFire = b.comment("Players can shoot other players.").define("friendlyFire", true);
            fireRateTolerance = b.comment("Allowed client fire-rate deviation before shots are rejected (0.25 = 25 %).")
                    .defineInRange("fireRateTolerance", 0.25, 0.0, 1.0);
            maxBulletsPerLevel = b.comment("Safety cap of simulated bullets per dimension.")
                    .defineInRange("maxBulletsPerLevel", 4096, 64, 65536);
            soundDistanceScale = b.comment("Scales how far gunshots can be heard.")
                    .defineInRange("soundDistanceScale", 1.0, 0.1, 4.0);
            b.pop();

            b.push("world");
            explosionsBreakBlocks = b.comment("Explosive rounds may destroy blocks (only where the gun's data allows it).")
                    .define("explosionsBreakBlocks", false);
            // Entries defined without a comment call are still written to the file, just without
            // an explanatory line above them.
            explosionsCauseFire = b.define("explosionsCauseFire", false);
            bulletsBreakGlass = b.comment("Bullets break glass and panes (standalone; with b7_core the block-HP system decides).")
                    .define("bulletsBreakGlass", true);
            bulletsIgniteBlocks = b.define("bulletsIgniteBlocks", false);
            b.pop();

            b.push("progression");
            qualityEnabled = b.comment("Quality tiers 1-6 scale damage and durability.").define("qualityEnabled", true);
            durabilityEnabled = b.comment("Guns wear out (one point per shot) and need repair kits.").define("durabilityEnabled", true);
            skillsEnabled = b.comment("Skill ranks from a skill provider (e.g. DTC survivor skills) affect guns.").define("skillsEnabled", true);
            requireManuals = b.comment("Standalone: gun recipes need the matching field manual level.").define("requireManuals", true);
            manualsWithProviders = b.comment("Allow B7 manuals to unlock recipes even when another knowledge system (DTC) is present.").define("manualsWithProviders", false);
            // The range allows only zero or negative values, so gun weight can slow movement but
            // never speed it up. At the default, a 4 kg gun changes speed by 4 × -0.015 = -0.06.
            weightSpeedPerKg = b.comment("Movement speed change per kg of gun weight (negative = slower).")
                    .defineInRange("weightSpeedPerKg", -0.015, -0.1, 0.0);
            allowProne = b.define("allowProne", true);
            consumeAmmo = b.comment("Reloading consumes ammunition items.").define("consumeAmmo", true);
            dtcCompat = b.comment("Use DTC tier, skill and knowledge systems when those mods are installed.").define("dtcCompat", true);
            b.pop();
        }
    }

    /**
     * These are per-player comfort settings stored in a CLIENT-type file, so each client keeps its
     * own copy.
     */
    public static final class Client {
        public final ModConfigSpec.BooleanValue holdToAim;
        public final ModConfigSpec.DoubleValue aimSensitivity;
        public final ModConfigSpec.BooleanValue showCrosshair;
        public final ModConfigSpec.BooleanValue showHud;
        public final ModConfigSpec.DoubleValue hudScale;
        public final ModConfigSpec.BooleanValue fovEffects;
        public final ModConfigSpec.DoubleValue cameraShake;
        public final ModConfigSpec.DoubleValue viewBob;
        public final ModConfigSpec.BooleanValue shellCasings;
        public final ModConfigSpec.BooleanValue tracers;
        public final ModConfigSpec.BooleanValue muzzleFlash;
        public final ModConfigSpec.BooleanValue impactParticles;
        public final ModConfigSpec.BooleanValue hitMarker;
        public final ModConfigSpec.DoubleValue gunVolume;

        Client(ModConfigSpec.Builder b) {
            b.push("input");
            holdToAim = b.comment("Hold right mouse to aim (false = toggle).").define("holdToAim", true);
            aimSensitivity = b.comment("Mouse sensitivity factor while aiming (scaled further by zoom).")
                    .defineInRange("aimSensitivity", 1.0, 0.1, 2.0);
            b.pop();

            b.push("hud");
            showCrosshair = b.define("showCrosshair", true);
            showHud = b.define("showHud", true);
            hudScale = b.defineInRange("hudScale", 1.0, 0.5, 2.0);
            hitMarker = b.define("hitMarker", true);
            b.pop();

            b.push("visuals");
            fovEffects = b.define("fovEffects", true);
            cameraShake = b.defineInRange("cameraShake", 1.0, 0.0, 2.0);
            viewBob = b.defineInRange("viewBob", 1.0, 0.0, 2.0);
            shellCasings = b.define("shellCasings", true);
            tracers = b.define("tracers", true);
            muzzleFlash = b.define("muzzleFlash", true);
            impactParticles = b.define("impactParticles", true);
            b.pop();

            b.push("audio");
            gunVolume = b.defineInRange("gunVolume", 1.0, 0.0, 2.0);
            b.pop();
        }
    }

    /**
     * Until these registrations run and the files load, reads through on and num return their
     * fallbacks. The server file is SYNCED, so its values override on connected clients, while the
     * client file is stored separately on each client.
     */
    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.SYNCED, SERVER_SPEC, "b7_arsenal-server.toml");
        container.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC, "b7_arsenal-client.toml");
    }
}
