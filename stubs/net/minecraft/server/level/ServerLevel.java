// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (plain, only what the mods call).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jspecify.annotations.Nullable;

import standin.Network;

/** A level on the server. tick(): LevelTickEvent.Pre, game time +1, non-player entities tick, LevelTickEvent.Post. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final ServerChunkCache chunkSource = new ServerChunkCache(new ChunkGenerator(), 0L);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false);
        this.server = server;
        this.dimension = dimension;
    }

    @Override
    public MinecraftServer getServer() { return server; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DamageSources damageSources() { return damageSources; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    /**
     * Sends particles to every player in this level, as one packet each (see Network.sendParticles);
     * returns how many players it reached.
     */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        // Every player in the level gets the packet however far away; Minecraft only sends to
        // players within 32 blocks, or 512 when the particles are forced.
        for (ServerPlayer p : players()) {
            if (Network.sendParticles(p, options, x, y, z, count, xDist, yDist, zDist, speed)) sent++;
        }
        return sent;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) if (!(e instanceof ServerPlayer) && !e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /**
     * An explosion: living entities within twice the radius that the calculator accepts take its damage,
     * scaled by exposure (1 if the centre sees their middle, else 0), and are knocked back; with a
     * block interaction, blocks within the radius break; with fire, air above solid ground within the
     * radius may catch fire.
     */
    public Explosion explode(@Nullable Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
            double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Vec3 center = new Vec3(x, y, z);
        Explosion explosion = new Explosion(center, radius);
        double reach = radius * 2.0;
        for (Entity e : getEntities(null, new AABB(center, center).inflate(reach + 1), e -> e instanceof LivingEntity)) {
            Vec3 mid = e.getBoundingBox().getCenter();
            double dist = mid.distanceTo(center);
            if (dist > reach || !calculator.shouldDamageEntity(explosion, e)) continue;
            // Exposure is one ray from the centre to the entity's middle, so it is either 1 or 0;
            // Minecraft casts a grid of rays over the bounding box and uses the fraction that get
            // through.
            float exposure = clip(new ClipContext(center, mid, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).getType() == HitResult.Type.MISS ? 1f : 0f;
            e.hurtServer(this, damageSource, calculator.getEntityDamageAmount(explosion, e, exposure));
            double push = (1.0 - dist / reach) * exposure * calculator.getKnockbackMultiplier(e);
            if (push > 0) e.setDeltaMovement(e.getDeltaMovement().add(mid.subtract(center).normalize().scale(push)));
        }
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos pos = c.offset(dx, dy, dz);
            if (pos.getCenter().distanceTo(center) > radius) continue;
            // Every block inside the radius is destroyed whatever its blast resistance; Minecraft
            // casts rays outward whose strength blast resistance uses up.
            if (interaction != ExplosionInteraction.NONE) destroyBlock(pos, false, source);
            BlockState below = getBlockState(pos.below());
            if (fire && below.hasCollision() && getBlockState(pos).isAir() && getRandom().nextInt(3) == 0) {
                setBlockAndUpdate(pos, BaseFireBlock.getState(this, pos));
            }
        }
        return explosion;
    }
}
