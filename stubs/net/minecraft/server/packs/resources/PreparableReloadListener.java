// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (plain: the host runs each listener over the resources once).
package net.minecraft.server.packs.resources;

/** Something that (re)reads resources when they load. */
public interface PreparableReloadListener {
    /**
     * Runs synchronously in this stub; Minecraft's listeners reload asynchronously and return a
     * future.
     */
    void reload(ResourceManager manager);
}
