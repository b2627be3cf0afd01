// Stand-in for DTC Survival's mod entry point (plain: registers the items and the quality component b7_arsenal names).
package com.dtc.survival;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("b7_survival")
public final class DtcSurvival {
    public DtcSurvival(IEventBus bus) {
        DeferredRegister.Items items = DeferredRegister.createItems("b7_survival");
        items.registerItem("mechanical_parts", Item::new, UnaryOperator.identity());
        items.registerItem("firearm_repair_kit", Item::new, UnaryOperator.identity());
        items.register(bus);
        DeferredRegister.DataComponents components = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "b7_survival");
        components.<Integer>registerComponentType("equipment_quality", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
        components.register(bus);
    }
}
