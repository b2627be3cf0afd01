package de.ixvenia.b7arsenal.port201;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Small client/server helpers. */
public final class PortSides {

    private PortSides() {
    }

    /** True on a client-dist install (INDEPENDENT of whether a world is loaded). */
    public static boolean isClientDist() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    /**
     * The current {@link RegistryAccess} for resolving registry content.
     *
     * <p>Prefers the live SERVER registries and only falls back to the client's when no server is running; null
     * when neither is available.
     */
    public static RegistryAccess registryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // A running server wins even on a client install, so its registries are used over the
            // client's.
            return server.m_206579_();
        }
        // The dist check keeps PortClientAccess, and the client classes it names, from loading on
        // a dedicated server.
        return isClientDist() ? PortClientAccess.registryAccess() : null;
    }

    /** The local player, client-dist only (null on a server or outside a world). */
    public static Player clientPlayer() {
        // The same guard applies here: a dedicated server always gets null.
        return isClientDist() ? PortClientAccess.player() : null;
    }
}
