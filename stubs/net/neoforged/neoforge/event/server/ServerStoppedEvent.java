// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppedEvent (plain, only what the mods call).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has stopped. */
public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}
