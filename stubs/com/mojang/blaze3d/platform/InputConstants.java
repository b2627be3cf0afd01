// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (plain, only what the mods call).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /** Where a key code comes from: a keyboard key or a mouse button. */
    public enum Type { KEYBOARD, MOUSE }
}
