// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (plain, only what the mods call).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Makes a mod's config screen for the mod list's config button. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen parent);
}
