// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (plain: the registries by key; only what the mods call).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The stand-in keeps the data-pack registries the host loads among the built-in ones. */
public interface RegistryAccess {
    <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key);

    interface Frozen extends RegistryAccess {}

    Frozen SERVER = new Frozen() {
        // Unknown keys get a new empty registry here; Minecraft throws.
        @Override
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) { return BuiltInRegistries.lookup(key); }
    };
}
