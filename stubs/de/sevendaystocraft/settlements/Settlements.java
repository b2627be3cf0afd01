// Stand-in for b7_settlements' mod entry point (plain: registers the structure placement type b7_wild's data uses).
package de.sevendaystocraft.settlements;

import de.sevendaystocraft.settlements.runtime.worldgen.placement.CityAwareRandomSpreadStructurePlacement;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructurePlacementType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("b7_settlements")
public final class Settlements {
    public Settlements(IEventBus bus) {
        DeferredRegister<StructurePlacementType<?>> types = DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "b7_settlements");
        types.register("city_aware_random_spread", () -> (StructurePlacementType<CityAwareRandomSpreadStructurePlacement>) () -> CityAwareRandomSpreadStructurePlacement.CODEC);
        types.register(bus);
    }
}
