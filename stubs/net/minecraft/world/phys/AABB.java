// Stand-in for Minecraft's net.minecraft.world.phys.AABB (plain, only what the mods call).
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** An axis-aligned box. */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    public boolean contains(Vec3 v) {
        return v.x >= minX && v.x < maxX && v.y >= minY && v.y < maxY && v.z >= minZ && v.z < maxZ;
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** Where the segment from→to first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A segment that starts inside the box gives its start point here, unlike Minecraft, which
        // only reports an entry through a face and gives empty then.
        double[] hit = hit(from, to);
        return hit == null ? Optional.empty() : Optional.of(point(from, to, hit[0]));
    }

    /** The nearest entry of the segment into any of the boxes (relative to pos), as a block hit. */
    public static @Nullable BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] best = null;
        for (AABB box : boxes) {
            double[] hit = box.move(pos.getX(), pos.getY(), pos.getZ()).hit(from, to);
            if (hit != null && (best == null || hit[0] < best[0])) best = hit;
        }
        if (best == null) return null;
        // A start inside a box still yields a hit here, facing roughly back along the segment,
        // where Minecraft gives null.
        Direction face = best[1] < 0
                ? Direction.getApproximateNearest(from.x - to.x, from.y - to.y, from.z - to.z)
                : Direction.values()[(int) best[1]];
        return new BlockHitResult(point(from, to, best[0]), face, pos, best[1] < 0);
    }

    private static Vec3 point(Vec3 from, Vec3 to, double t) {
        return from.add(to.subtract(from).scale(t));
    }

    /** Slab test: {fraction along the segment, entered face ordinal or -1 when it starts inside}. */
    private double @Nullable [] hit(Vec3 from, Vec3 to) {
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        // faces entered through the low / high side of each axis: x → WEST/EAST, y → DOWN/UP, z → NORTH/SOUTH
        int[] loFace = {Direction.WEST.ordinal(), Direction.DOWN.ordinal(), Direction.NORTH.ordinal()};
        int[] hiFace = {Direction.EAST.ordinal(), Direction.UP.ordinal(), Direction.SOUTH.ordinal()};
        double tMin = 0, tMax = 1;
        int face = -1;
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) < 1.0E-12) {
                if (o[a] < lo[a] || o[a] > hi[a]) return null;
                continue;
            }
            double t1 = (lo[a] - o[a]) / d[a];
            double t2 = (hi[a] - o[a]) / d[a];
            int f = loFace[a];
            if (t1 > t2) {
                double s = t1;
                t1 = t2;
                t2 = s;
                f = hiFace[a];
            }
            if (t1 > tMin) {
                tMin = t1;
                face = f;
            }
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }
        return new double[] {tMin, face};
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
