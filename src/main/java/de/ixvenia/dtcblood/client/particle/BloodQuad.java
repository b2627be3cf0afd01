/*
 * Simulates and renders one blood particle in one of four modes. The builder methods are called
 * after the constructor to set up the mode, and each returns this for chaining. Every tick first
 * checks that the DecalBook still holds the quad, then dispatches by mode. Droplets fly with
 * gravity and drag until they meet fluid or a solid block, then pass the face they hit to
 * BloodEffects. Decals age on a counter that rain speeds up, darken toward DRIED, fade near the
 * end of their life, and may start a drip trail below a wall decal or drops under a ceiling decal.
 */
package de.ixvenia.dtcblood.client.particle;

import de.ixvenia.dtcblood.client.BloodClient;
import de.ixvenia.dtcblood.client.BloodEffects;
import de.ixvenia.dtcblood.client.ClientSettings;
import de.ixvenia.dtcblood.core.ColorUtil;
import de.ixvenia.dtcblood.core.DecalBook;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One textured quad of blood: a flying droplet, a mist puff, a decal (splat, pool, footprint or
 * drip trail) lying on a surface, or a drop hanging from a wound. Every quad is filed in a
 * DecalBook and removes itself once the book has recycled it.
 */
public class BloodQuad extends SingleQuadParticle {
    public enum Mode { DROPLET, MIST, DECAL, HANGING }

    /** What all blood dries to: dark brown. */
    private static final int DRIED = 0xFF3B1E0E;
    /** Ticks between two drops of a hanging drop, and between two steps of a drip trail. */
    private static final int DRIP_INTERVAL = 8;

    private final Mode mode;
    private final DecalBook book;
    private final int color;
    /** Droplets: downward speed gained per tick. Mists: upward drift per tick. */
    private float gravity;
    /** Droplets of bone dust leave no splat. */
    private boolean dust;
    /** Decals: the surface normal. */
    private float nx, ny = 1f, nz;
    /**
     * Set only by pool(). It makes the decal grow in tickDecal and lets isFreshPool report true.
     */
    private boolean pool;
    /** A growing pool's final size. */
    private float fullSize;
    /** Upper bound of the alpha (footprints fade along the trail). */
    private float strength = 1f;
    /** Decals: ticks aged, with the extra ageing of rain counted in. */
    private double ageing;
    private boolean rainedOn;
    /** Hanging drops: drops still to fall. Wall decals: drip-trail steps still to run. */
    private int drops;
    /**
     * Height of the last drip-trail step. surface() starts it at the decal's own y, and each step
     * lowers it.
     */
    private double trailY;

    public BloodQuad(ClientLevel level, Mode mode, DecalBook book, double x, double y, double z, int color,
                     float size, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.mode = mode;
        this.book = book;
        this.color = color;
        this.quadSize = size;
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        // Decals get Integer.MAX_VALUE because they end when ageing reaches splatLifetime, not on
        // lifetime. drift() overrides the value for mists.
        this.lifetime = switch (mode) {
            case DROPLET -> 80;
            case MIST -> 14;
            case HANGING -> 200;
            case DECAL -> Integer.MAX_VALUE;
        };
        // Sets colour and alpha with the default strength 1. strength() tints again so its cap
        // applies.
        tint(color);
    }

    /** A droplet's start velocity and gravity; bone dust vanishes where it lands. */
    public BloodQuad fly(double xd, double yd, double zd, float gravity, boolean dust) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = gravity;
        this.dust = dust;
        return this;
    }

    /** A mist puff's drift and lifetime in ticks. */
    public BloodQuad drift(double xd, double yd, double zd, int lifetime) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.lifetime = lifetime;
        return this;
    }

    /**
     * A decal's surface normal. A wall decal of trailSteps > 0 runs down as a drip trail of that
     * many steps.
     */
    public BloodQuad surface(float nx, float ny, float nz, int trailSteps) {
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.drops = trailSteps;
        // The trail begins at the height the decal was created at.
        this.trailY = y;
        return this;
    }

    /** A pool decal: starts at a fifth of its size and grows to it over three seconds. */
    public BloodQuad pool() {
        this.pool = true;
        this.fullSize = quadSize;
        // tickDecal then adds a sixtieth of fullSize per tick until quadSize reaches fullSize. A
        // size of 1.0 starts at 0.2.
        this.quadSize = quadSize * 0.2f;
        return this;
    }

    /** Caps the alpha at strength (0..1). */
    public BloodQuad strength(float strength) {
        this.strength = strength;
        tint(color);
        return this;
    }

    /** A hanging drop that lets n drops fall, one every DRIP_INTERVAL ticks. */
    public BloodQuad hang(int n) {
        this.drops = n;
        return this;
    }

    /** Removed or expired; DecalBook sweeps drop such entries. */
    public boolean gone() {
        return !isAlive();
    }

    public int color() {
        return color;
    }

    /** A pool that has not dried yet: feet stepping into it pick up blood. */
    public boolean isFreshPool() {
        // dryingTime is in seconds, so it is multiplied by 20 ticks. It is compared with ageing,
        // not age, so rain shortens how long a pool stays fresh.
        return pool && isAlive() && ageing < ClientSettings.dryingTime * 20.0;
    }

    /** True if (px, py, pz) stands on this decal: within its size across and a little above or below it. */
    public boolean covers(double px, double py, double pz) {
        final double ddx = px - x, ddz = pz - z;
        // quadSize acts as a radius here. For size 0.5, a point 0.4 blocks away sideways and 0.2
        // above passes, because 0.16 ≤ 0.25 and 0.2 < 0.3.
        return Math.abs(py - y) < 0.3 && ddx * ddx + ddz * ddz <= (double) quadSize * quadSize;
    }

    @Override
    public void tick() {
        // The previous position is stored before any movement so rendering can interpolate between
        // the two ticks.
        xo = x;
        yo = y;
        zo = z;
        // The book drops the oldest quads past its capacity. A quad no longer held removes itself
        // before it does any work.
        if (!book.holds(this)) {
            remove();
            return;
        }
        switch (mode) {
            case DROPLET -> tickDroplet();
            case MIST -> tickMist();
            case DECAL -> tickDecal();
            case HANGING -> tickHanging();
        }
    }

    private void tickDroplet() {
        // age is compared first and then incremented, so lifetime 80 allows 80 ticks of flight.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Gravity is added before drag, so it is damped too: each tick the speed is scaled by 0.98
        // after the pull is applied.
        yd -= gravity;
        xd *= 0.98;
        yd *= 0.98;
        zd *= 0.98;
        // The next position is tested before the quad moves, so a droplet never stands inside the
        // block it hits.
        final double tx = x + xd, ty = y + yd, tz = z + zd;
        final BlockPos target = BlockPos.containing(tx, ty, tz);
        final BlockState state = level.getBlockState(target);
        // Any block with a fluid ends the droplet, even if it is also solid. Dust vanishes without
        // the water effect.
        if (!state.getFluidState().isEmpty()) {
            remove();
            if (!dust) BloodEffects.enterWater(level, tx, ty, tz, color);
            return;
        }
        if (!state.isSolid()) {
            x = tx;
            y = ty;
            z = tz;
            return;
        }
        // Once it hits a solid block the droplet is gone, whether or not a decal follows. If
        // target is the block the droplet is already in, none of the branches below runs.
        remove();
        if (dust) return;
        // The face crossed: the axis whose step changed the block, the vertical one first.
        final BlockPos from = BlockPos.containing(x, y, z);
        final double speed = Math.sqrt(xd * xd + yd * yd + zd * zd);
        if (target.getY() != from.getY()) {
            // Falling, the droplet hits the target's top face. Rising, it hits the bottom face. t
            // is the fraction of this tick's step needed to reach that face. Example: y 65.3, yd
            // -0.5, target at 64, so face is 65 and t is 0.6. The normal is up for a floor and
            // down for a ceiling.
            final double face = yd < 0 ? target.getY() + 1 : target.getY();
            final double t = (face - y) / yd;
            BloodEffects.land(level, x + xd * t, face, z + zd * t, 0f, yd < 0 ? 1f : -1f, 0f, color, quadSize, speed);
        } else if (target.getX() != from.getX()) {
            // Moving toward +x, the droplet meets the target's west face at its x, and the normal
            // points back along -x. Moving the other way, it meets the east face at x + 1.
            final double face = xd > 0 ? target.getX() : target.getX() + 1;
            final double t = (face - x) / xd;
            BloodEffects.land(level, face, y + yd * t, z + zd * t, xd > 0 ? -1f : 1f, 0f, 0f, color, quadSize, speed);
        } else if (target.getZ() != from.getZ()) {
            final double face = zd > 0 ? target.getZ() : target.getZ() + 1;
            final double t = (face - z) / zd;
            BloodEffects.land(level, x + xd * t, y + yd * t, face, 0f, 0f, zd > 0 ? -1f : 1f, color, quadSize, speed);
        }
    }

    private void tickMist() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        x += xd;
        y += yd;
        z += zd;
        xd *= 0.9;
        yd *= 0.9;
        zd *= 0.9;
        quadSize *= 1.04f;
        // Alpha falls linearly with age and is scaled by strength and the colour's own alpha.
        // Halfway through a 14-tick puff it is half of the maximum.
        alpha = strength * (1f - (float) age / lifetime) * ((color >>> 24) / 255f);
    }

    private void tickDecal() {
        age++;
        // Rain is looked up twice a second, in the block just in front of the surface.
        if (age % 10 == 1) {
            rainedOn = ClientSettings.rainWashing
                    && level.isRainingAt(BlockPos.containing(x + nx * 0.1, y + ny * 0.1, z + nz * 0.1));
        }
        // With rainWashSpeed 2, a rained-on decal ages 3 ticks per tick, so it dries and expires
        // three times as fast.
        ageing += rainedOn ? 1.0 + ClientSettings.rainWashSpeed : 1.0;
        final double life = ClientSettings.splatLifetime * 20.0;
        if (ageing >= life) {
            remove();
            return;
        }
        if (pool && quadSize < fullSize) {
            quadSize = Math.min(fullSize, quadSize + fullSize / 60f);
        }
        // dried exceeds 1 after the drying time. mix clamps it, so the colour stays at DRIED.
        final float dried = (float) (ageing / (ClientSettings.dryingTime * 20.0));
        tint(ColorUtil.mix(color, DRIED, dried));
        // Fades out over the last fifth of its life.
        alpha *= (float) Math.min(1.0, (life - ageing) / (life * 0.2));

        // Only wall decals (ny == 0) trail, with one step every 8 ticks. Floor and ceiling decals
        // ignore drops.
        if (drops > 0 && ny == 0f && age % DRIP_INTERVAL == 0) {
            drops--;
            // Each step goes down by 0.6 of this decal's size, so a 0.5 decal steps 0.3 blocks.
            trailY -= quadSize * 0.6;
            // The trail stops where the wall behind it ends or something blocks its way.
            final boolean wall = level.getBlockState(BlockPos.containing(x - nx * 0.1, trailY, z - nz * 0.1)).isSolid();
            final boolean open = !level.getBlockState(BlockPos.containing(x + nx * 0.1, trailY, z + nz * 0.1)).isSolid();
            // The trail also stops once the decal is half dried. Setting drops to 0 ends it for
            // good.
            if (wall && open && dried < 0.5f) {
                // The step is a new decal, 0.45 of this size, with trailSteps 0, so steps never
                // trail on their own.
                BloodEffects.decal(level, x, trailY, z, nx, ny, nz, color, quadSize * 0.45f, 0);
            } else {
                drops = 0;
            }
        }
        // Ceiling decals (ny < 0) that are less than half dried shed a single-drop hanging drop
        // with a chance of 0.005 per tick, which averages one every 200 ticks.
        if (ny < 0f && ClientSettings.ceilingDrips && dried < 0.5f && BloodClient.random().nextFloat() < 0.005f) {
            BloodEffects.hangingDrop(level, x, y - 0.02, z, color, 0.3f, 1);
        }
    }

    private void tickHanging() {
        // The drop is removed when its lifetime ends or when its last drop has fallen.
        if (age++ >= lifetime || drops <= 0) {
            remove();
            return;
        }
        // The drop swells until it falls, then starts small again.
        quadSize *= 1.03f;
        if (age % DRIP_INTERVAL == 0) {
            drops--;
            // The falling drop starts at the hanging drop's lower edge, quadSize below its centre.
            BloodEffects.fall(level, x, y - quadSize, z, color, quadSize);
            quadSize /= (float) Math.pow(1.03, DRIP_INTERVAL);
        }
    }

    /**
     * Colour channels are read as unsigned bytes. The unsigned shift on alpha keeps 0xFF from
     * turning negative. Alpha is capped by strength.
     */
    private void tint(int argb) {
        rCol = ((argb >> 16) & 0xFF) / 255f;
        gCol = ((argb >> 8) & 0xFF) / 255f;
        bCol = (argb & 0xFF) / 255f;
        alpha = strength * ((argb >>> 24) / 255f);
    }
}
