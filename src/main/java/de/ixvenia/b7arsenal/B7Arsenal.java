package de.ixvenia.b7arsenal;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.B7Module;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.DefinitionLoader;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.registry.B7Registries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Entry point. Optional integrations are {@link B7Module modules}, discovered reflectively so the core
 * never references them directly.
 */
@Mod("b7_arsenal")
public final class B7Arsenal {

    /**
     * Optional integrations, by dotted class name. Kept as strings so they are loaded only when present;
     * a missing class is just logged as absent.
     */
    private static final String[] MODULES = {
            "de.ixvenia.b7arsenal.server.ServerModule",
            "de.ixvenia.b7arsenal.compat.CompatModule",
    };

    public B7Arsenal(IEventBus modBus, ModContainer modContainer) {
        // Config is registered before registries, network listeners and modules are set up.
        B7Config.register(modContainer);

        // mod-bus: registries and network payloads
        B7Registries.register(modBus);
        // Only subscribes here; B7Network.register runs later, when the mod bus posts its event.
        modBus.addListener(B7Network::register);

        // game-bus: data-driven definitions
        NeoForge.EVENT_BUS.addListener(DefinitionLoader::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(DefinitionLoader::onDatapackSync);

        // optional integrations — reflective, so nothing here is a compile dependency
        for (String moduleName : MODULES) {
            try {
                // A ClassNotFoundException from this lookup means the module is not packaged,
                // which is expected and only logged at debug level.
                Class<?> type = Class.forName(moduleName);
                ((B7Module) type.getDeclaredConstructor().newInstance()).init(modBus, modContainer);
                // Logged only after init returns, so "active" means construction and init both
                // finished.
                B7.LOG.info("[B7 Arsenal] module {} active", type.getSimpleName());
            } catch (ClassNotFoundException absent) {
                B7.LOG.debug("[B7 Arsenal] module {} not present", moduleName);
            } catch (ClassCastException | ReflectiveOperationException failure) {
                B7.LOG.error("[B7 Arsenal] failed to start module {}", moduleName, failure);
            }
        }
    }
}
