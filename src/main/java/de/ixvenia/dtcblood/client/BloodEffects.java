/*
 * Client-side spawner for blood effects. Each public entry point builds BloodQuad objects in one
 * mode (mist, droplet, decal or hanging), files each in its DecalBook through file, and hands the
 * accepted ones to the particle engine through spawn. land and enterWater handle droplets that
 * reach a surface or water, and land spawns further decals and splash droplets. All tuning comes
 * from the static ClientSettings fields and all randomness from BloodClient's shared generator,
 * and nothing is drawn until BloodSprites is ready.
 */
package de.ixvenia.dtcblood.client;

import de.ixvenia.dtcblood.client.particle.BloodQuad;
import de.ixvenia.dtcblood.core.DecalBook;
import de.ixvenia.dtcblood.core.Lod;
import de.ixvenia.dtcblood.core.Rand;
import de.ixvenia.dtcblood.core.SprayModel;
import de.ixvenia.dtcblood.particle.BlobOptions;
import de.ixvenia.dtcblood.particle.SprayOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Turns the blood particles into quads: a spray into mist and flying droplets, droplets that land
 * into splats, and the pools, drips, trails and footprints. The provider methods return the quad
 * the game adds, or null when they spawned their quads themselves or nothing at all (no room in
 * the book, effect switched off, too far away).
 */
public final class BloodEffects {
    /** Droplets per unit of spray amount at intensity 1, close by, particles on All. */
    private static final float DROPLETS_PER_AMOUNT = 24f;
    /** Gravity of drops that fall on their own (not shot out of a wound), blocks per tick squared. */
    private static final float DROP_GRAVITY = 0.06f;
    /** Sprays sent without gravity still settle this fast, so their droplets land somewhere. */
    private static final float SETTLE_GRAVITY = 0.02f;

    private BloodEffects() {
    }

    /** A spray from a hit: a puff of mist at the wound and droplets along the spray cone. */
    public static Particle spray(ClientLevel level, SprayOptions o, double x, double y, double z) {
        BloodClient.ensureLevel(level);
        // An intensity of 0 or below switches sprays off entirely, mist included.
        if (ClientSettings.intensity <= 0f || !BloodSprites.ready()) {
            return null;
        }
        // Style 1 marks a dust hit; every other style is treated as blood.
        final boolean dust = o.style() == 1;
        final Rand rand = BloodClient.rand();
        if (ClientSettings.mist) {
            // Bone dust puffs up thicker and longer; it is all a dusty hit shows besides the grains.
            final float size = 0.12f + 0.08f * Math.min(2f, o.amount());
            // Mist drifts at a fiftieth of the spray direction; a dust puff gets lifetime 24, and
            // blood gets 12 plus a random part.
            spawn(mist(level, x, y, z, o.color(), size, o.dx() * 0.02, o.dy() * 0.02, o.dz() * 0.02,
                    dust ? 24 : 12 + (int) (rand.nextFloat() * 6)));
        }
        // The LOD factor combines the camera distance, placed between lodNear and lodFar, with the
        // vanilla particle setting, and scales only the droplet count.
        final float lod = Lod.distanceFactor(cameraDistance(x, y, z), ClientSettings.lodNear, ClientSettings.lodFar)
                * Lod.localAdmissionFactor(ClientSettings.particleStatus);
        // Example: amount 1, intensity 1 and an LOD factor of 0.5 ask Lod.count for 12 droplets'
        // worth.
        final int n = Lod.count(o.amount() * DROPLETS_PER_AMOUNT * ClientSettings.intensity * lod, rand);
        // A gravity of 0 or below in the options is replaced by the settle gravity.
        final float gravity = o.gravity() > 0f ? o.gravity() : SETTLE_GRAVITY;
        final float[] dir = new float[3];
        for (int i = 0; i < n; i++) {
            SprayModel.scatter(o.dx(), o.dy(), o.dz(), o.spread(), rand, dir);
            // Each droplet gets 0.5 of the spray speed plus a random extra of up to 0.7 of it.
            final float v = o.speed() * (0.5f + 0.7f * rand.nextFloat());
            final BloodQuad droplet = droplet(level, x, y, z, o.color(), 0.015f + 0.035f * rand.nextFloat());
            // A null droplet means the book took no more, so the loop stops instead of trying the
            // rest.
            if (droplet == null) {
                break;
            }
            spawn(droplet.fly(dir[0] * v, dir[1] * v, dir[2] * v, gravity, dust));
        }
        // The provider never returns a particle, because everything was spawned directly above.
        return null;
    }

    /** One droplet flying off with velocity (sx, sy, sz). */
    public static Particle drop(ClientLevel level, BlobOptions o, double x, double y, double z,
                                double sx, double sy, double sz) {
        BloodClient.ensureLevel(level);
        // Unlike spray, there is no intensity or distance check here; only sprite readiness and
        // room in the book decide.
        final BloodQuad droplet = BloodSprites.ready() ? droplet(level, x, y, z, o.color(), o.size()) : null;
        return droplet == null ? null : droplet.fly(sx, sy, sz, DROP_GRAVITY, false);
    }

    /** A splat at the position on the surface whose normal is (sx, sy, sz). */
    public static Particle splat(ClientLevel level, BlobOptions o, double x, double y, double z,
                                 double sx, double sy, double sz) {
        BloodClient.ensureLevel(level);
        if (!BloodSprites.ready()) {
            return null;
        }
        // A zero normal counts as a floor.
        final double length = Math.sqrt(sx * sx + sy * sy + sz * sz);
        return length < 1.0e-6 ? make(level, x, y, z, 0f, 1f, 0f, o.color(), o.size())
                : make(level, x, y, z, (float) (sx / length), (float) (sy / length), (float) (sz / length),
                        o.color(), o.size());
    }

    /** A pool growing on the floor below the position (a body's death place); size is its radius. */
    public static Particle pool(ClientLevel level, BlobOptions o, double x, double y, double z) {
        BloodClient.ensureLevel(level);
        // Pools skip the LOD and use the splat distance as a hard cutoff.
        if (!BloodSprites.ready() || cameraDistance(x, y, z) > ClientSettings.splatDistance) {
            return null;
        }
        // NaN means no solid block within reach, and then no pool is made.
        final double floor = floorBelow(level, x, y, z);
        if (Double.isNaN(floor)) {
            return null;
        }
        // Pools draw from the pool sprites but share the splat book, because placed always files
        // there.
        final BloodQuad pool = placed(level, BloodSprites.pools, x, floor, z, 0f, 1f, 0f, o.color(), o.size());
        return pool == null ? null : pool.pool();
    }

    /** A drop hanging at the position until it falls; size is the drop's in blocks. */
    public static Particle drip(ClientLevel level, BlobOptions o, double x, double y, double z) {
        BloodClient.ensureLevel(level);
        return BloodSprites.ready() ? hanging(level, x, y, z, o.color(), o.size(), 1) : null;
    }

    /**
     * A drop hanging from a wound that lets n drops fall one after another. Size is relative:
     * 1 is a drop 0.16 blocks across.
     */
    public static void hangingDrop(ClientLevel level, double x, double y, double z, int color, float size, int n) {
        if (BloodSprites.ready()) {
            // The relative size is scaled by 0.08, so size 1 passes 0.08 to hanging.
            spawn(hanging(level, x, y, z, color, size * 0.08f, n));
        }
    }

    /** A drop that comes loose from a hanging drop or a ceiling splat and falls. */
    public static void fall(ClientLevel level, double x, double y, double z, int color, float size) {
        final BloodQuad droplet = droplet(level, x, y, z, color, size);
        if (droplet != null) {
            // Starts with a small downward speed and the free-fall gravity.
            spawn(droplet.fly(0, -0.02, 0, DROP_GRAVITY, false));
        }
    }

    /**
     * A droplet hit a surface: it leaves a splat a few times its size, and a big fast droplet
     * splashes a few tiny ones back off the surface.
     */
    public static void land(ClientLevel level, double x, double y, double z, float nx, float ny, float nz,
                            int color, float size, double speed) {
        final Rand rand = BloodClient.rand();
        // Only walls, whose normals have a horizontal part, get a running trail; floors and
        // ceilings get 0.
        final int trail = nx != 0f || nz != 0f ? wallTrail(size) : 0;
        // The splat is 2 to 3 times the droplet size.
        decal(level, x, y, z, nx, ny, nz, color, size * (2.0f + rand.nextFloat()), trail);
        // Splashes need a size of at least 0.04 and a speed of at least 0.3: size 0.05 at speed
        // 0.4 splashes, while size 0.03 never does.
        if (ClientSettings.splashes && size >= 0.04f && speed >= 0.3) {
            final int n = 2 + (int) (rand.nextFloat() * 2);
            for (int i = 0; i < n; i++) {
                // Tiny droplets start 0.05 off the surface along the normal, at 0.35 of the size.
                final BloodQuad tiny = droplet(level, x + nx * 0.05, y + ny * 0.05, z + nz * 0.05, color, size * 0.35f);
                if (tiny == null) {
                    break;
                }
                // Each flies out along the normal at 0.12, plus a random jitter scaled by 0.08 on
                // every axis.
                spawn(tiny.fly(nx * 0.12 + rand.signed() * 0.08, ny * 0.12 + rand.signed() * 0.08,
                        nz * 0.12 + rand.signed() * 0.08, DROP_GRAVITY, false));
            }
        }
    }

    /** A droplet fell into water: a dissolving cloud if enabled and there is room among the mists. */
    public static void enterWater(ClientLevel level, double x, double y, double z, int color) {
        if (ClientSettings.waterClouds) {
            // The cloud sinks slowly, has lifetime 40 and is drawn at 0.6 strength.
            final BloodQuad cloud = mist(level, x, y, z, color, 0.2f, 0, -0.005, 0, 40);
            spawn(cloud == null ? null : cloud.strength(0.6f));
        }
    }

    /** A decal spawned by the client itself (splat, trail step or footprint); trail as in BloodQuad.surface. */
    public static void decal(ClientLevel level, double x, double y, double z, float nx, float ny, float nz,
                             int color, float size, int trail) {
        final BloodQuad decal = make(level, x, y, z, nx, ny, nz, color, size);
        // surface is applied again with the caller's trail, because placed set it with trail 0.
        spawn(decal == null ? null : decal.surface(nx, ny, nz, trail));
    }

    /** A footprint on the floor at the foot position, its alpha capped at strength. */
    public static void footprint(ClientLevel level, double x, double y, double z, int color, float strength) {
        // Footprints always face up and have a fixed size of 0.09.
        final BloodQuad print = make(level, x, y, z, 0f, 1f, 0f, color, 0.09f);
        spawn(print == null ? null : print.strength(strength));
    }

    /** Bigger wall splats run down in 3..5 steps. */
    private static int wallTrail(float size) {
        // Example: with wall drips on, size 0.05 gives 3, 4 or 5 steps and size 0.03 gives 0.
        return ClientSettings.wallDrips && size >= 0.035f ? 3 + (int) (BloodClient.rand().nextFloat() * 3) : 0;
    }

    /** A splat-book decal, or null beyond the splat distance or without room. */
    private static BloodQuad make(ClientLevel level, double x, double y, double z, float nx, float ny, float nz,
                                  int color, float size) {
        // Distance is the only gate for decals; the LOD is not applied.
        if (cameraDistance(x, y, z) > ClientSettings.splatDistance) {
            return null;
        }
        return placed(level, BloodSprites.splats, x, y, z, nx, ny, nz, color, size);
    }

    /**
     * A decal lifted off its surface by a hair that grows with the layer counter, so overlapping
     * decals do not flicker against each other.
     */
    private static BloodQuad placed(ClientLevel level, SpriteSet sprites, double x, double y, double z,
                                    float nx, float ny, float nz, int color, float size) {
        // Each decal adds a millionth per layer: layer 500 lifts 0.0025 instead of 0.002, so later
        // decals sit above earlier ones.
        final double lift = 0.002 + BloodClient.nextLayer() * 1.0e-6;
        final double px = x + nx * lift, py = y + ny * lift, pz = z + nz * lift;
        // Every decal goes into the splats book, whatever its sprite set.
        final BloodQuad decal = new BloodQuad(level, BloodQuad.Mode.DECAL, BloodClient.splats(), px, py, pz, color,
                size, sprites.get(BloodClient.random())).surface(nx, ny, nz, 0);
        return file(BloodClient.splats(), decal, px, py, pz);
    }

    private static BloodQuad droplet(ClientLevel level, double x, double y, double z, int color, float size) {
        final BloodQuad droplet = new BloodQuad(level, BloodQuad.Mode.DROPLET, BloodClient.droplets(), x, y, z, color,
                size, BloodSprites.drops.get(BloodClient.random()));
        return file(BloodClient.droplets(), droplet, x, y, z);
    }

    private static BloodQuad mist(ClientLevel level, double x, double y, double z, int color, float size,
                                  double xd, double yd, double zd, int lifetime) {
        final BloodQuad mist = new BloodQuad(level, BloodQuad.Mode.MIST, BloodClient.mists(), x, y, z, color, size,
                BloodSprites.mist.get(BloodClient.random()));
        return file(BloodClient.mists(), mist.drift(xd, yd, zd, lifetime), x, y, z);
    }

    private static BloodQuad hanging(ClientLevel level, double x, double y, double z, int color, float size, int n) {
        final BloodQuad drop = new BloodQuad(level, BloodQuad.Mode.HANGING, BloodClient.droplets(), x, y, z, color,
                size, BloodSprites.drops.get(BloodClient.random()));
        return file(BloodClient.droplets(), drop.hang(n), x, y, z);
    }

    /** Files the quad in its book; null if the book has no room at all (capacity 0). */
    private static BloodQuad file(DecalBook book, BloodQuad quad, double x, double y, double z) {
        // The book decides admission from the position; a refused quad is dropped and never
        // reaches the engine.
        return book.add(quad, x, y, z) ? quad : null;
    }

    private static void spawn(Particle particle) {
        // Accepts null, so callers can pass the result of a refused filing straight through.
        if (particle != null) {
            Minecraft.getInstance().particleEngine.add(particle);
        }
    }

    /** Top of the first solid block at most three blocks down, or NaN. */
    private static double floorBelow(ClientLevel level, double x, double y, double z) {
        // Scans the block containing the point and the three below it, four blocks in all.
        final BlockPos start = BlockPos.containing(x, y, z);
        for (int down = 0; down <= 3; down++) {
            final BlockPos pos = start.below(down);
            if (level.getBlockState(pos).isSolid()) {
                // Returns the height of the block's top face: a point at y 64.7 over air, with
                // stone at y 63, gives 64.
                return pos.getY() + 1;
            }
        }
        return Double.NaN;
    }

    private static double cameraDistance(double x, double y, double z) {
        // Measured from the main camera, not from the player.
        final Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        return Math.sqrt(camera.distanceToSqr(x, y, z));
    }
}
