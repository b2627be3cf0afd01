// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartedEvent (plain, only what the mods call).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has started and its levels are loaded. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
