// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (plain, only what the mods and host use).
package net.neoforged.fml.config;

/** A config file a mod registered: its type, spec and file name. */
public record ModConfig(Type type, IConfigSpec spec, String fileName) {
    public enum Type { COMMON, CLIENT, SERVER, SYNCED }
}
