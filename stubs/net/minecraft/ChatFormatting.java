// Stand-in for Minecraft's net.minecraft.ChatFormatting (plain, only what the mods call).
package net.minecraft;

/** Text colours and styles. */
public enum ChatFormatting {
    DARK_GREEN, DARK_AQUA, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED, YELLOW, WHITE, ITALIC
}
