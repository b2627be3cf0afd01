package de.ixvenia.dtcblood;

import de.block7.neofab.Bruecke;
import de.block7.neofab.bus.api.EventPriority;
import de.block7.neofab.bus.api.IEventBus;
import de.block7.neofab.fml.ModContainer;
import de.block7.neofab.fml.common.Mod;
import de.block7.neofab.fml.config.ModConfig;
import de.block7.neofab.neoforge.common.NeoForge;
import de.block7.neofab.neoforge.event.entity.living.LivingDamageEvent;
import de.block7.neofab.neoforge.event.entity.living.LivingDeathEvent;
import de.ixvenia.dtcblood.config.BloodServerConfig;
import de.ixvenia.dtcblood.registry.BloodParticles;
import de.ixvenia.dtcblood.server.BleedHandler;

@Mod(DtcBlood.MOD_ID)
public final class DtcBlood {
    public static final String MOD_ID = "b7_blood";

    public DtcBlood(IEventBus bus, ModContainer container) {
        BloodParticles.register(bus);
        // Bleed rules and colours are registered as a SYNCED config.
        container.registerConfig(ModConfig.Type.SYNCED, BloodServerConfig.SPEC);

        Bruecke.addListener(NeoForge.EVENT_BUS, BleedHandler::onDamage,
                LivingDamageEvent.Post.class);
        // Death listener registered at EventPriority.LOWEST with the flag false, unlike the damage
        // listener.
        Bruecke.addListener(NeoForge.EVENT_BUS, EventPriority.LOWEST, false,
                BleedHandler::onDeath, LivingDeathEvent.class);
    }
}
