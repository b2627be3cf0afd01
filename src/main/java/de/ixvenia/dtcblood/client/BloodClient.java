/*
 * Holds client-only blood state in static fields and drives it from the client tick. onClientTick
 * first calls ensureLevel on a level change, which empties the three decal books and the footprint
 * tracker and reapplies settings. It then counts ticks, reloads settings and book capacities every
 * 20 ticks, sweeps the books every 200 ticks, advances footprints each tick and rolls wound drips
 * every fourth tick. Particle code shares the random source, tick count and layer counter through
 * the static accessors.
 */
package de.ixvenia.dtcblood.client;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import de.ixvenia.dtcblood.client.particle.BloodQuad;
import de.ixvenia.dtcblood.core.DecalBook;
import de.ixvenia.dtcblood.core.Lod;
import de.ixvenia.dtcblood.core.Rand;
import de.ixvenia.dtcblood.server.BloodTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Client-side state: the decal books, the tick counter and the wound drips. */
public final class BloodClient {
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Float view of the same RandomSource, so both accessors draw from one sequence.
     */
    private static final Rand RAND = RANDOM::nextFloat;

    /**
     * These capacities equal the config defaults; applyCaps replaces them with the configured
     * limits on each level change and every 20 ticks.
     */
    private static final DecalBook DROPLETS = new DecalBook(400, false);
    private static final DecalBook SPLATS = new DecalBook(600, true);
    private static final DecalBook MISTS = new DecalBook(128, false);

    private static ClientLevel currentLevel;
    private static int ticks;
    private static int layer;

    private BloodClient() {
    }

    public static RandomSource random() {
        return RANDOM;
    }

    public static Rand rand() {
        return RAND;
    }

    public static DecalBook droplets() {
        return DROPLETS;
    }

    public static DecalBook splats() {
        return SPLATS;
    }

    public static DecalBook mists() {
        return MISTS;
    }

    public static int ticks() {
        return ticks;
    }

    /** Wrapping layer counter for newly created quads. */
    public static int nextLayer() {
        // Masking with 0x7FFF keeps the result in 0..32767 even after the int counter overflows,
        // so the values restart at 0 after 32768 calls.
        return layer++ & 0x7FFF;
    }

    /** A world change clears all decals. */
    public static void ensureLevel(ClientLevel level) {
        if (level != currentLevel) {
            DROPLETS.clear();
            SPLATS.clear();
            MISTS.clear();
            FootprintTracker.clear();
            currentLevel = level;
            ClientSettings.refresh();
            applyCaps();
        }
    }

    /** Refreshes settings, sweeps gone decals and runs footprints and wound drips once per tick. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Runs before the null check so that leaving a world, where the level becomes null, still
        // clears every book.
        if (level != currentLevel) {
            ensureLevel(level);
        }
        // While paused the counter does not advance, so the 20- and 200-tick schedules and the
        // footprint tick pause as well.
        if (level == null || minecraft.isPaused()) {
            return;
        }

        ClientSettings.refreshParticleStatus();
        ticks++;
        if (ticks % 20 == 0) {
            ClientSettings.refresh();
            applyCaps();
        }
        if (ticks % 200 == 0) {
            DROPLETS.sweep(owner -> owner instanceof BloodQuad quad && quad.gone());
            SPLATS.sweep(owner -> owner instanceof BloodQuad quad && quad.gone());
            MISTS.sweep(owner -> owner instanceof BloodQuad quad && quad.gone());
        }

        FootprintTracker.tick(minecraft, level, ticks);

        // ticks & 3 is zero on every fourth tick, so wound drips are rolled at a quarter of the
        // tick rate and only while all listed settings allow them.
        if ((ticks & 3) == 0 && ClientSettings.particleStatus != 2
                && ClientSettings.woundDrips && ClientSettings.woundDripRate > 0f
                && ClientSettings.intensity > 0f && BloodSprites.ready()) {
            woundDrips(minecraft, level);
        }
    }

    private static void applyCaps() {
        DROPLETS.setCapacity(ClientSettings.maxDroplets);
        SPLATS.setCapacity(ClientSettings.maxSplats);
        MISTS.setCapacity(ClientSettings.maxMists);
    }

    /** Badly wounded creatures drip hanging drops now and then. */
    private static void woundDrips(Minecraft minecraft, ClientLevel level) {
        Vec3 camera = minecraft.gameRenderer.mainCamera().position();
        float threshold = ClientSettings.woundDripHealth;
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || !living.isAlive()
                    || living.isInvisible()) {
                continue;
            }
            if (firstPerson && living == minecraft.player) {
                continue;
            }
            // Squared distances skip creatures more than 24 blocks from the camera without taking
            // a square root.
            if (living.distanceToSqr(camera) > 24.0 * 24.0) {
                continue;
            }
            float max = living.getMaxHealth();
            // Guards the health ratio below against division by zero.
            if (max <= 0f) {
                continue;
            }
            float ratio = living.getHealth() / max;
            if (ratio >= threshold) {
                continue;
            }
            // Chance grows with how far health is below the threshold: threshold 0.5, ratio 0.25,
            // rate 1 and intensity 1 give (0.5 - 0.25) / 0.5 * 0.08 = 0.04 before the LOD factor;
            // intensity above 1 does not raise it.
            float chance = (threshold - ratio) / threshold * 0.08f * ClientSettings.woundDripRate
                    * Math.min(1f, ClientSettings.intensity) * Lod.localAdmissionFactor(ClientSettings.particleStatus);
            if (RANDOM.nextFloat() >= chance) {
                continue;
            }
            BloodTypes.Type type = BloodTypes.of(living);
            if (type == BloodTypes.Type.NONE || type.style() != 0) {
                continue;
            }
            // The drop starts within ±35 % of the box width around the centre and between 30 % and
            // 65 % of its height; size ranges 0.25 to 0.55 and the last argument 2 to 6.
            double spread = living.getBbWidth() * 0.35;
            BloodEffects.hangingDrop(level,
                    living.getX() + (RANDOM.nextFloat() - 0.5) * 2.0 * spread,
                    living.getY() + living.getBbHeight() * (0.3 + 0.35 * RANDOM.nextFloat()),
                    living.getZ() + (RANDOM.nextFloat() - 0.5) * 2.0 * spread,
                    type.color(), 0.25f + 0.3f * RANDOM.nextFloat(), 2 + RANDOM.nextInt(5));
        }
    }
}
