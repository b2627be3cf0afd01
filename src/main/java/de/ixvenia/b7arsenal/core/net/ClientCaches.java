/*
 * Holds the client's bench-lock map in one volatile field. Each set replaces the whole field with
 * an immutable copy, so readers see either the old map or the new one. The map is empty until the
 * first set.
 */
package de.ixvenia.b7arsenal.core.net;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Client-side copies of state received from the server. */
public final class ClientCaches {
    private static volatile Map<Identifier, Component> benchLocks = Map.of();

    private ClientCaches() {}

    public static Map<Identifier, Component> benchLocks() {
        return benchLocks;
    }

    public static void setBenchLocks(Map<Identifier, Component> locked) {
        benchLocks = Map.copyOf(locked);
    }
}
