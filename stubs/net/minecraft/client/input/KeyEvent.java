// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (plain, only what the mods call).
package net.minecraft.client.input;

/** A keyboard key: its GLFW key code, scan code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) { }
