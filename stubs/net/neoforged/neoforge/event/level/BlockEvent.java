// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (plain, only what the mods call).
package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** An event about a block. */
public abstract class BlockEvent extends Event {
    /** A player is about to break a block; cancelling it keeps the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
    }
}
