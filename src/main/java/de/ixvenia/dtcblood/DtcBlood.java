/*
 * Common entry point: the constructor registers the particle types on the mod bus and the server
 * config as a SYNCED config, then subscribes BleedHandler to post-damage and death events on the
 * game bus.
 */
package de.ixvenia.dtcblood;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import de.ixvenia.dtcblood.config.BloodServerConfig;
import de.ixvenia.dtcblood.registry.BloodParticles;
import de.ixvenia.dtcblood.server.BleedHandler;

@Mod(DtcBlood.MOD_ID)
public final class DtcBlood {
    public static final String MOD_ID = "b7_blood";

    public DtcBlood(IEventBus bus, ModContainer container) {
        BloodParticles.register(bus);
        container.registerConfig(ModConfig.Type.SYNCED, BloodServerConfig.SPEC);

        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Post.class,
                BleedHandler::onDamage);
        // LOWEST priority with receiveCanceled false means onDeath runs after other listeners and
        // is not called for deaths they cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
                LivingDeathEvent.class, BleedHandler::onDeath);
    }
}
