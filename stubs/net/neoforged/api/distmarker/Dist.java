// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (plain, only what the mods call).
package net.neoforged.api.distmarker;

/** The physical side: a game client (which also runs the integrated server) or a dedicated server. */
public enum Dist { CLIENT, DEDICATED_SERVER }
