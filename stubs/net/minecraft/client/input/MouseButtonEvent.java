// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (plain, only what the mods call).
package net.minecraft.client.input;

/** A mouse button at a position on the screen. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
