// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (plain: the client's view of the server level; only what the mods call).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The level as the client sees it. In the integrated stand-in the server's chunk and entity sync is
 * immediate: blocks and entities are read from the server level it shows, except the entities the client
 * added itself (its own player), which come first. Particles and local sounds are recorded, as there is
 * no renderer or sound engine; particles also reach the client's particle providers.
 */
public class ClientLevel extends Level {
    public record Particle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) { }

    private static final AABB EVERYWHERE = new AABB(-3.0e7, -2048, -3.0e7, 3.0e7, 2048, 3.0e7);
    private final Level shown;
    public final List<Particle> particles = new ArrayList<>();

    public ClientLevel(Level shown) {
        super(true);
        this.shown = shown;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return shown.getBlockState(pos); }

    @Override
    public @Nullable Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        return own != null ? own : shown.getEntity(id);
    }

    /** Recorded, and handed to the provider registered for its type (see ParticleEngine). */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        // Every particle reaches the engine here, whereas the game's renderer thins particles by
        // the particles option and drops those far from the camera.
        particles.add(new Particle(options, x, y, z, dx, dy, dz));
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }

    @Override
    public boolean isRaining() { return shown.isRaining(); }

    /** The client's own entities, then the shown level's, less the server copies of its own (same id). */
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) out.add(e);
        for (Entity e : shown.getEntities(null, EVERYWHERE, e -> !e.isRemoved())) if (super.getEntity(e.getId()) == null) out.add(e);
        return out;
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(new PlayedSound(sound, source, new Vec3(x, y, z), volume, pitch));
    }

    /** One client tick: game time moves on and the client's own entities tick. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved()) e.tick();
    }
}
