// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener (plain, only what the mods call).
package net.minecraft.server.packs.resources;

/** A reload listener done in one step. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) { onResourceManagerReload(manager); }
}
