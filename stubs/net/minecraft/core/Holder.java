// Stand-in for Minecraft's net.minecraft.core.Holder (plain, only what the mods call).
package net.minecraft.core;

/** A reference to a value, usually a registry entry. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> { }
}
