// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen (plain: lists a mod's config values; only what the mods call).
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** NeoForge's generated screen over a mod's configs: each config file, then its values as "path = value"; the wheel scrolls. */
public class ConfigurationScreen extends Screen {
    private static final int LINE = 10;
    private final ModContainer mod;
    private final Screen parent;
    private int scroll;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    /**
     * Values are only listed as text, while NeoForge's screen lets each value be edited through
     * widgets.
     */
    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ModConfig config : mod.getConfigs()) {
            lines.add(config.fileName() + " (" + config.type() + ")");
            if (config.spec() instanceof ModConfigSpec spec) for (var value : spec.values()) lines.add("  " + value.path() + " = " + value.get());
        }
        return lines;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.text(font, title, 8, 6, 0xFFFFFFFF, true);
        List<String> lines = lines();
        for (int i = scroll, y = 22; i < lines.size() && y + LINE <= height; i++, y += LINE) g.text(font, lines.get(i), 8, y, 0xFFE0E0E0, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(lines().size() - 1, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }
}
