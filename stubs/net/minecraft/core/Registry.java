// Stand-in for Minecraft's net.minecraft.core.Registry (only the type, so ResourceKey can name registry keys).
package net.minecraft.core;

public interface Registry<T> {
}
