// Stand-in for Minecraft's net.minecraft.util.Prediction (plain, only what the mods call).
package net.minecraft.util;

/** Whether an action was predicted by the client or only happens on the server. */
public enum Prediction {
    SERVER_ONLY
}
