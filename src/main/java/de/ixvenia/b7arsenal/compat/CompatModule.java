package de.ixvenia.b7arsenal.compat;

import de.ixvenia.b7arsenal.compat.dtc.DtcCompat;
import de.ixvenia.b7arsenal.core.B7Module;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * The module that wires optional third-party bridges: the DTC bridges are initialised when DTC
 * Core or DTC Survival is loaded.
 */
public final class CompatModule implements B7Module {

    @Override
    public void init(IEventBus modBus, ModContainer container) {
        ModList mods = ModList.get();
        // Each flag is passed on separately, so a pack with only one of the two mods gets only
        // that mod's bridges.
        if (mods.isLoaded("b7_core") || mods.isLoaded("b7_survival")) {
            DtcCompat.init(mods.isLoaded("b7_core"), mods.isLoaded("b7_survival"));
        }
    }
}
