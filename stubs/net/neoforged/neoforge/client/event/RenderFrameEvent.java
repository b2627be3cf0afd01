// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderFrameEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

/** Posted around each rendered frame. */
public abstract class RenderFrameEvent extends Event {
    /**
     * The tracker is dropped here, while NeoForge's event returns it from getPartialTick.
     */
    protected RenderFrameEvent(DeltaTracker partialTick) { }

    public static class Pre extends RenderFrameEvent {
        public Pre(DeltaTracker partialTick) { super(partialTick); }
    }
}
