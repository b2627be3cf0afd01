package de.ixvenia.b7arsenal.core.registry;

import net.neoforged.bus.api.IEventBus;

/** Registers all deferred registers of the mod on the given event bus. */
public final class B7Registries {
    private B7Registries() { }

    public static void register(IEventBus bus) {
        // Every deferred register must be added here before the registration events fire, or its
        // entries never exist.
        B7Components.COMPONENTS.register(bus);
        B7Blocks.BLOCKS.register(bus);
        B7Items.ITEMS.register(bus);
        B7Menus.MENUS.register(bus);
        B7Sounds.SOUNDS.register(bus);
        B7Tabs.TABS.register(bus);
        B7LootFunctions.FUNCTIONS.register(bus);
        B7AttachmentTypes.TYPES.register(bus);
    }
}
