/*
 * Lays bloody footprints on the client for players and zombies. Every other tick, each grounded
 * walker near the camera is checked against the spatial splat book for a fresh pool under its
 * feet. While it stands in one, its Track is refilled with full steps, the pool's colour and its
 * current position. Once it is off the pool, a print is laid each time it has moved a stride from
 * the last one, alternating sides and fading, until the steps run out. Tracks live in a weak map
 * keyed by entity, and clear empties it.
 */
package de.ixvenia.dtcblood.client;

import de.ixvenia.dtcblood.client.particle.BloodQuad;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Bloody footprints: a player or zombie that stands in a fresh pool leaves a trail of prints in
 * the pool's colour, fainter with every step, once it walks on.
 */
public final class FootprintTracker {
    /** Prints left after stepping out of a pool. */
    private static final int STEPS = 8;
    /** Blocks walked between two prints. */
    private static final double STRIDE = 0.7;
    /** Sideways distance of a print from the walking line, left and right in turn. */
    private static final double FOOT_OFFSET = 0.12;

    /** Weak keys, so walkers that leave the world are forgotten. */
    private static final Map<Entity, Track> TRACKS = new WeakHashMap<>();

    private FootprintTracker() {
    }

    /**
     * Per-walker state. x and z hold where the last print was laid, or the last tick spent in a
     * pool. steps counts the prints still to lay and also sets their fade. left picks the foot for
     * the next print.
     */
    private static final class Track {
        double x;
        double z;
        int steps;
        int color;
        boolean left;
    }

    public static void clear() {
        TRACKS.clear();
    }

    /** Runs every other tick: looks for walkers in fresh pools and prints the steps of bloody feet. */
    public static void tick(Minecraft minecraft, ClientLevel level, int ticks) {
        // Odd ticks return at once, which halves the work. Nothing is done until the sprites are
        // ready, so no print is spawned without a texture.
        if (!ClientSettings.footprints || (ticks & 1) != 0 || !BloodSprites.ready()) {
            return;
        }
        Vec3 camera = minecraft.gameRenderer.mainCamera().position();
        double range = ClientSettings.splatDistance;
        // The squared distance is compared with the squared range, so no square root is needed. A
        // range of 32 admits walkers with distanceToSqr up to 1024.
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof Player || entity instanceof Zombie) || !entity.onGround()
                    || entity.distanceToSqr(camera) > range * range) {
                continue;
            }
            double x = entity.getX(), y = entity.getY(), z = entity.getZ();
            // nearest only compares block-cell centres within 1.5 blocks. The filter adds the
            // exact test: the pool must be fresh and its size must reach the walker's feet.
            Object found = BloodClient.splats().nearest(x, y, z, 1.5,
                    owner -> owner instanceof BloodQuad quad && quad.isFreshPool() && quad.covers(x, y, z));
            Track track = TRACKS.get(entity);
            if (found instanceof BloodQuad pool) {
                if (track == null) {
                    track = new Track();
                    TRACKS.put(entity, track);
                }
                // Standing in a pool resets the walker every tick, so the trail always starts with
                // all 8 prints from the last point of contact.
                track.steps = STEPS;
                track.color = pool.color();
                track.x = x;
                track.z = z;
                continue;
            }
            if (track == null || track.steps <= 0) {
                continue;
            }
            // Only horizontal movement since the last print counts. A move from (0, 0) to (0.6,
            // 0.4) gives walked ≈ 0.72, which is past STRIDE, so a print is laid.
            double mx = x - track.x, mz = z - track.z;
            double walked = Math.sqrt(mx * mx + mz * mz);
            if (walked < STRIDE) {
                continue;
            }
            // Left and right of the walking direction in turn.
            double side = (track.left ? FOOT_OFFSET : -FOOT_OFFSET) / walked;
            // (-mz, mx) / walked is the unit vector at right angles to the step, scaled by side to
            // ±0.12. The alpha cap is steps / 8, so the first print is at 1.0 and the eighth at
            // 0.125.
            BloodEffects.footprint(level, x - mz * side, y, z + mx * side, track.color, track.steps / (float) STEPS);
            track.left = !track.left;
            // At 0 steps the walker is skipped until it enters a fresh pool again, but its Track
            // stays in the map.
            track.steps--;
            track.x = x;
            track.z = z;
        }
    }
}
