/*
 * Static cache of the client blood settings for the effect code. refresh copies every config entry
 * once the config spec is loaded and otherwise leaves the current values alone.
 * refreshParticleStatus is separate because it reads the game options, not the config.
 */
package de.ixvenia.dtcblood.client;

import de.ixvenia.dtcblood.config.BloodClientConfig;

import net.minecraft.client.Minecraft;

/**
 * Plain copies of the client config, reread by BloodClient about once a second, so effects read
 * fields instead of config values. Until the config has loaded they hold its defaults.
 */
public final class ClientSettings {
    /** The vanilla particle setting: 0 All, 1 Decreased, 2 Minimal. */
    public static int particleStatus;

    /**
     * Scales spray droplet counts; 0 or below switches sprays off.
     */
    public static float intensity = 1f;
    public static int maxDroplets = 400;
    public static int maxSplats = 600;
    public static int maxMists = 128;
    /**
     * Distance in blocks from the camera beyond which splats, pools and footprints are not made.
     */
    public static int splatDistance = 48;
    /**
     * Camera distances fed to the LOD factor that thins spray droplets.
     */
    public static int lodNear = 12;
    public static int lodFar = 40;

    /** Seconds. */
    public static int splatLifetime = 180;
    /** Seconds. */
    public static int dryingTime = 60;
    public static boolean rainWashing = true;
    public static float rainWashSpeed = 4f;
    public static boolean wallDrips = true;
    public static boolean ceilingDrips = true;

    public static boolean mist = true;
    public static boolean waterClouds = true;
    public static boolean splashes = true;
    public static boolean woundDrips = true;
    public static float woundDripHealth = 0.5f;
    public static float woundDripRate = 1f;
    public static boolean footprints = true;

    private ClientSettings() {
    }

    /** Copies every config value; does nothing before the config has loaded. */
    public static void refresh() {
        if (!BloodClientConfig.SPEC.isLoaded()) {
            return;
        }
        // Number-valued entries are read as boxed numbers and narrowed to float.
        intensity = BloodClientConfig.INTENSITY.get().floatValue();
        maxDroplets = BloodClientConfig.MAX_DROPLETS.get();
        maxSplats = BloodClientConfig.MAX_SPLATS.get();
        maxMists = BloodClientConfig.MAX_MISTS.get();
        splatDistance = BloodClientConfig.SPLAT_DISTANCE.get();
        lodNear = BloodClientConfig.LOD_NEAR.get();
        lodFar = BloodClientConfig.LOD_FAR.get();
        splatLifetime = BloodClientConfig.SPLAT_LIFETIME.get();
        dryingTime = BloodClientConfig.DRYING_TIME.get();
        rainWashing = BloodClientConfig.RAIN_WASHING.get();
        rainWashSpeed = BloodClientConfig.RAIN_WASH_SPEED.get().floatValue();
        wallDrips = BloodClientConfig.WALL_DRIPS.get();
        ceilingDrips = BloodClientConfig.CEILING_DRIPS.get();
        mist = BloodClientConfig.MIST.get();
        waterClouds = BloodClientConfig.WATER_CLOUDS.get();
        splashes = BloodClientConfig.SPLASHES.get();
        woundDrips = BloodClientConfig.WOUND_DRIPS.get();
        woundDripHealth = BloodClientConfig.WOUND_DRIP_HEALTH.get().floatValue();
        woundDripRate = BloodClientConfig.WOUND_DRIP_RATE.get().floatValue();
        footprints = BloodClientConfig.FOOTPRINTS.get();
    }

    /** Reads the vanilla particle setting; cheap enough for every tick. */
    public static void refreshParticleStatus() {
        // Kept apart from refresh so it follows option changes every tick instead of once a
        // second.
        particleStatus = Minecraft.getInstance().options.particles().get().getId();
    }
}
