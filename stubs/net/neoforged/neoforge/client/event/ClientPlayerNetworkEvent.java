// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

/** The client's connection to a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Player is dropped, unlike NeoForge, where getPlayer returns it.
     */
    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) { }

    /** The client is leaving the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) { super(player); }
    }
}
