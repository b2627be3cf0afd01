// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo (plain, only what the mods call).
package net.minecraft.client.input;

/** A mouse button (GLFW number) and modifier bits. */
public record MouseButtonInfo(int button, int modifiers) { }
