// Stand-in for NeoForge's net.neoforged.fml.LogicalSide (plain, only what the mods call).
package net.neoforged.fml;

/** The logical side code runs on. */
public enum LogicalSide { CLIENT, SERVER }
