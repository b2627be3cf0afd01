// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderGuiLayerEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before each HUD layer is drawn; cancelling Pre skips the layer. */
public abstract class RenderGuiLayerEvent extends Event {
    private final Identifier name;

    /**
     * The graphics and tracker are dropped here, while NeoForge's event has getters for both.
     */
    protected RenderGuiLayerEvent(Identifier name, GuiGraphicsExtractor graphics, DeltaTracker partialTick) { this.name = name; }

    public Identifier getName() { return name; }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name, GuiGraphicsExtractor graphics, DeltaTracker partialTick) { super(name, graphics, partialTick); }
    }
}
