// Stand-in for Minecraft's net.minecraft.core.Holder (plain, only what the mods call).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A reference to a value, usually a registry entry. */
public interface Holder<T> {
    T value();

    /** Whether value() is there yet. */
    default boolean isBound() { return true; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> { }

    /** A registry entry with its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> { }
}
