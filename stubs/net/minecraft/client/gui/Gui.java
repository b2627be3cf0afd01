// Stand-in for Minecraft's in-game GUI holder, net.minecraft.client.gui.Gui (plain: the open screen and the HUD's hidden flag).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** The screen shown over the world, if any, and the HUD (F1 hides it). */
public class Gui {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;

    public final Hud hud = new Hud();
    private @Nullable Screen screen;

    public @Nullable Screen screen() { return screen; }

    /** Closes the open screen (removed) and opens the new one, sized to the GUI. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(Minecraft.getInstance(), WIDTH, HEIGHT);
    }

    public static class Hud {
        /**
         * Nothing sets this, so the HUD always counts as shown; in the game, F1 toggles hiding it.
         */
        private boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
