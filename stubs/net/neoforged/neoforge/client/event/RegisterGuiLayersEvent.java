// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (plain, only what the mods and host call).
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Mods place their HUD layers above or below another layer; the list runs bottom to top. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record Layer(Identifier id, GuiLayer layer) { }

    private final List<Layer> layers;

    public RegisterGuiLayersEvent(List<Layer> layers) { this.layers = layers; }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) { layers.add(indexOf(other, id) + 1, new Layer(id, layer)); }

    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) { layers.add(indexOf(other, id), new Layer(id, layer)); }

    private int indexOf(Identifier other, Identifier id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) throw new IllegalArgumentException("Layer " + id + " is already registered");
        }
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(other)) return i;
        throw new IllegalArgumentException("No layer " + other + " to place " + id + " next to");
    }
}
