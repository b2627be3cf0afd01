// Stand-in for NeoForge FML's net.neoforged.fml.config.IConfigSpec (plain: a spec the host can load).
package net.neoforged.fml.config;

public interface IConfigSpec {
    /** Loads the spec as from a fresh config file: every value then holds its default. */
    void load();

    boolean isLoaded();
}
