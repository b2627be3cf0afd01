/*
 * Client-only entry point (dist = CLIENT): registers the client config and a config screen, then
 * hooks particle providers on the mod bus and the client tick on the game bus. Each provider
 * factory stores its sprite set in a BloodSprites field and returns a provider that forwards spawn
 * requests to the matching BloodEffects method.
 */
package de.ixvenia.dtcblood.client;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import de.ixvenia.dtcblood.DtcBlood;
import de.ixvenia.dtcblood.config.BloodClientConfig;
import de.ixvenia.dtcblood.particle.BlobOptions;
import de.ixvenia.dtcblood.particle.SprayOptions;
import de.ixvenia.dtcblood.registry.BloodParticles;

import org.slf4j.Logger;

@Mod(value = DtcBlood.MOD_ID, dist = Dist.CLIENT)
public final class DtcBloodClient {
    private static final Logger LOGGER = LogUtils.getLogger();

    public DtcBloodClient(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, BloodClientConfig.SPEC);
        // Any Throwable from registering the config screen is logged and startup continues; the
        // client TOML file can still be edited by hand.
        try {
            container.registerExtensionPoint(IConfigScreenFactory.class,
                    ConfigurationScreen::new);
        } catch (Throwable t) {
            LOGGER.warn("DTC Blood: config screen not available ({}); edit config/b7_blood-client.toml instead",
                    t.toString());
        }

        bus.addListener(RegisterParticleProvidersEvent.class,
                DtcBloodClient::registerProviders);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                BloodClient::onClientTick);
    }

    private static void registerProviders(RegisterParticleProvidersEvent event) {
        // The sprite set is stored before the provider is returned. The cast assumes this particle
        // type carries SprayOptions and throws ClassCastException otherwise; spray and pool ignore
        // the velocity arguments.
        event.registerSpriteSet(BloodParticles.SPRAY.get(), sprites -> {
            BloodSprites.mist = sprites;
            return (options, level, x, y, z, sx, sy, sz, source) ->
                    BloodEffects.spray(level, (SprayOptions) options, x, y, z);
        });
        event.registerSpriteSet(BloodParticles.DROP.get(), sprites -> {
            BloodSprites.drops = sprites;
            return (options, level, x, y, z, sx, sy, sz, source) ->
                    BloodEffects.drop(level, (BlobOptions) options, x, y, z, sx, sy, sz);
        });
        event.registerSpriteSet(BloodParticles.SPLAT.get(), sprites -> {
            BloodSprites.splats = sprites;
            return (options, level, x, y, z, sx, sy, sz, source) ->
                    BloodEffects.splat(level, (BlobOptions) options, x, y, z, sx, sy, sz);
        });
        event.registerSpriteSet(BloodParticles.POOL.get(), sprites -> {
            BloodSprites.pools = sprites;
            return (options, level, x, y, z, sx, sy, sz, source) ->
                    BloodEffects.pool(level, (BlobOptions) options, x, y, z);
        });
        // DRIP stores no sprite set; its provider only forwards to BloodEffects.drip.
        event.registerSpriteSet(BloodParticles.DRIP.get(), sprites ->
                (options, level, x, y, z, sx, sy, sz, source) ->
                        BloodEffects.drip(level, (BlobOptions) options, x, y, z));
    }
}
