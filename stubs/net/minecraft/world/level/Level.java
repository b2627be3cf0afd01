// Stand-in for Minecraft's net.minecraft.world.level.Level (plain: block states in a map, entities in a list; only what the mods call).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A world. Blocks not in the map are air; blocks can be set between y -64 and 319. Every position within
 * {@link #LOADED_RADIUS} blocks of the origin horizontally counts as loaded. Sounds are recorded in
 * {@link #sounds} (there is no sound engine).
 */
public abstract class Level implements BlockGetter, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int LOADED_RADIUS = 512;

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    protected long gameTime;
    private float rainLevel;
    public final List<PlayedSound> sounds = new ArrayList<>();

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean isClientSide() { return clientSide; }

    @Override
    public int getMinY() { return -64; }

    @Override
    public int getHeight() { return 384; }

    /** The server running this level; none on the client. */
    public @Nullable MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }

    public void setRainLevel(float level) { rainLevel = Math.max(0f, Math.min(1f, level)); }
    public boolean isRaining() { return rainLevel > 0.2f; }

    /** It rains and nothing with collision stands above pos up to the build height. */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining()) return false;
        for (int y = pos.getY(); y < getMinY() + getHeight(); y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).hasCollision()) return false;
        }
        return true;
    }
    public RandomSource getRandom() { return random; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /**
     * Flags are ignored here, and there are no neighbour updates, block entity changes or client
     * sync. In Minecraft the flags choose among these.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return old != state;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** Replaces the block with air; with drop, its item lies where it was. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // This stub drops the block's own item, where Minecraft's drops from the block's loot
        // table, and it plays no break effects.
        ItemStack item = new ItemStack(state.getBlock());
        if (drop && !item.isEmpty()) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, item));
        return true;
    }

    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= getMinY() && pos.getY() < getMinY() + getHeight() && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000; }
    public boolean isLoaded(BlockPos pos) { return Math.abs(pos.getX()) <= LOADED_RADIUS && Math.abs(pos.getZ()) <= LOADED_RADIUS; }

    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    /** The entity joins this level (leaving the one it was in, which may be this one: it is never listed twice). */
    public boolean addFreshEntity(Entity entity) {
        entity.level().entities.remove(entity);
        entity.setLevel(this);
        return entities.add(entity);
    }

    /** Entities (other than except) whose box meets the given box and that pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    /** Walks the blocks along the ray, one voxel at a time, and returns the first face it enters. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] o = {from.x, from.y, from.z};
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        int[] end = {Mth.floor(to.x), Mth.floor(to.y), Mth.floor(to.z)};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            step[a] = (int) Math.signum(d[a]);
            tDelta[a] = step[a] == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d[a]);
            tMax[a] = step[a] > 0 ? (cell[a] + 1 - o[a]) / d[a] : step[a] < 0 ? (o[a] - cell[a]) / -d[a] : Double.MAX_VALUE;
        }
        // Every stopping block counts as a full cube here; Minecraft's clip tests each block's own
        // collision or outline shape.
        List<AABB> full = List.of(new AABB(0, 0, 0, 1, 1, 1));
        int budget = Math.abs(end[0] - cell[0]) + Math.abs(end[1] - cell[1]) + Math.abs(end[2] - cell[2]) + 1;
        for (int i = 0; i < budget; i++) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (ctx.stops(getBlockState(pos))) {
                BlockHitResult hit = AABB.clip(full, from, to, pos);
                if (hit != null) return hit;
            }
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            cell[a] += step[a];
            tMax[a] += tDelta[a];
        }
        // The miss face here points along the ray, from to minus from; Minecraft's uses from minus
        // to.
        return BlockHitResult.miss(to, Direction.getApproximateNearest(d[0], d[1], d[2]), BlockPos.containing(to));
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, pos.getCenter(), volume, pitch));
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(sound.value(), source, new Vec3(x, y, z), volume, pitch));
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 at, float volume, float pitch) { }

    public enum ExplosionInteraction { NONE, BLOCK, TNT }
}
