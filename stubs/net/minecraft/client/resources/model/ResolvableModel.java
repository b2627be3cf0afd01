// Stand-in for Minecraft's net.minecraft.client.resources.model.ResolvableModel (plain, only what the mods call).
package net.minecraft.client.resources.model;

/** A model that names other models it needs. */
public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    interface Resolver { }
}
