/*
 * Holds the four sprite sets shared between the registration of the particle providers and the
 * effect code. volatile makes the registering thread's assignments visible to readers, and effects
 * check ready before drawing from any set.
 */
package de.ixvenia.dtcblood.client;

import net.minecraft.client.particle.SpriteSet;

/** The sprite sets handed to the particle providers; null until the providers are registered. */
public final class BloodSprites {
    public static volatile SpriteSet mist;
    public static volatile SpriteSet drops;
    public static volatile SpriteSet splats;
    public static volatile SpriteSet pools;

    private BloodSprites() {
    }

    /** True once every set the effects draw from is known. */
    public static boolean ready() {
        return mist != null && drops != null && splats != null && pools != null;
    }
}
