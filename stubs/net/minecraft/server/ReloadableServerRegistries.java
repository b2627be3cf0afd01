// Stand-in for Minecraft's net.minecraft.server.ReloadableServerRegistries (plain, only what the mods call).
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    /** The registries a data-pack reload replaces (loot tables); the host loads them with the others. */
    public record Holder(RegistryAccess lookup) {}
}
