package de.ixvenia.b7arsenal.core;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

/** Global constants of B7 Arsenal. */
public final class B7 {
    public static final String MODID = "b7_arsenal";
    public static final Logger LOG = LogUtils.getLogger();

    /** Minecraft ticks per second. */
    public static final float TPS = 20f;

    private B7() {}

    /**
     * The path must satisfy Identifier's path rules.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    /** Clamps a quality tier to the shared 1..6 range. */
    public static int clampQuality(int q) {
        // Out-of-range tiers are pulled to the nearest bound: 0 gives 1, 9 gives 6, and 4 stays 4.
        return Math.max(1, Math.min(6, q));
    }
}
