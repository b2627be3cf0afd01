package de.ixvenia.b7wild;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * b7_wild entrypoint.
 *
 * <ul>
 *   <li>{@link SelfCheck} prints a summary at server start so
 *       structures or templates missing from the resolved set are
 *       visible instead of silently absent;</li>
 *   <li>a {@link WildProbe terrain probe} is attached to the overworld
 *       when b7_settlements is loaded, and released again at level
 *       unload and server stop.</li>
 * </ul>
 */
@Mod(B7Wild.MOD_ID)
public final class B7Wild {

    public static final String MOD_ID = "b7_wild";
    public static final Logger LOG = LoggerFactory.getLogger("B7Wild");

    public B7Wild(IEventBus bus, ModContainer container) {
        // Self-check on server start: the effective set as resolved,
        // not as authored.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, SelfCheck::run);
        // These listeners go on the game event bus, not the mod bus passed in as bus, because
        // level and server lifecycle events are posted there.
        NeoForge.EVENT_BUS.addListener(LevelEvent.Load.class, B7Wild::onLevelLoad);
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, B7Wild::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, B7Wild::onServerStopped);
        LOG.info("B7_WILD loaded");
    }

    // The terrain probe is released at level unload and at server stop;
    // WildProbe.release itself checks that b7_settlements is loaded.
    private static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) WildProbe.release(level);
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // Every level is released, not only the overworld, so a probe is also cleared if the
        // overworld has already gone without an unload event.
        for (ServerLevel level : event.getServer().getAllLevels()) WildProbe.release(level);
    }

    private static void onLevelLoad(LevelEvent.Load event) {
        // The probe is built from b7_settlements classes, so it is attached only to the server
        // overworld and only when that mod is loaded.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || !ModList.get().isLoaded("b7_settlements")) return;
        // Throwable is caught so a failed attach, including a linkage error, only logs a warning
        // and the level still loads.
        try {
            WildProbe.attach(level);
        } catch (Throwable t) {
            LOG.warn("B7_WILD terrain probe could not be attached (structures with a terrain filter will not spawn): {}", t.toString());
        }
    }
}
