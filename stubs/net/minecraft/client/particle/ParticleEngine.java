// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (plain: providers by type, sprite sets from the particle JSONs, live particles ticked; nothing is drawn).
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the providers registered per particle type and the live particles. A sprite set is read from
 * assets/&lt;ns&gt;/particles/&lt;path&gt;.json ("textures": ids of assets/&lt;ns&gt;/textures/particle/&lt;name&gt;.png,
 * each of which must exist). Particles added during a tick join the next one.
 */
public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> toAdd = new ArrayList<>();
    private @Nullable ClientLevel level;

    /** A new level starts without particles. */
    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
        toAdd.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        Identifier file = id.withPath(p -> "particles/" + p + ".json");
        ResourceManager assets = Minecraft.getInstance().getResourceManager();
        // The sprite set is read and checked at registration, whereas the game reads particle
        // descriptions on resource reload.
        Resource json = assets.getResource(file).orElseThrow(() -> new IllegalStateException("Missing particle definition " + file));
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (Reader reader = json.openAsReader()) {
            for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                Identifier name = Identifier.tryParse(texture.getAsString());
                Identifier png = name.withPath(p -> "textures/particle/" + p + ".png");
                if (assets.getResource(png).isEmpty()) {
                    throw new IllegalStateException("Missing particle texture " + png + " for " + id);
                }
                sprites.add(new TextureAtlasSprite(name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("No textures in " + file);
        providers.put(type, registration.create(random -> sprites.get(random.nextInt(sprites.size()))));
    }

    /** The particle the type's provider makes, added to the live ones; null without a provider or level. */
    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) { toAdd.add(particle); }

    public void tick() {
        for (Particle particle : particles) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
        // Live particles have no limit here, whereas the game caps them per render type and drops
        // the oldest.
        particles.addAll(toAdd);
        toAdd.clear();
    }
}
