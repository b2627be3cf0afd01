// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers (plain, only what the mods call).
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/** The vanilla HUD layers the mods place theirs next to. */
public final class VanillaGuiLayers {
    /**
     * Only two of NeoForge's vanilla layer ids are defined here.
     */
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");

    private VanillaGuiLayers() {}
}
