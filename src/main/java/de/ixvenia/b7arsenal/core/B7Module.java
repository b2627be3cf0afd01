package de.ixvenia.b7arsenal.core;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;

/** Entry point for optional modules that ship alongside the core. */
public interface B7Module {
    /** Initialises the module with the mod event bus and its container. */
    void init(IEventBus modBus, ModContainer modContainer);
}
