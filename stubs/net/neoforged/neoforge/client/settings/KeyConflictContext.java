// Stand-in for NeoForge's net.neoforged.neoforge.client.settings.KeyConflictContext (plain, only what the mods call).
package net.neoforged.neoforge.client.settings;

/** When a key mapping is active. */
public enum KeyConflictContext { IN_GAME }
